package app.keyboard.activity;

import android.app.Activity;

public class ActivityPasswordKeyboard extends BaseKeyboard {
    /**
     * Marker type; setCallback dispatches on which sub-interface a listener implements.
     */
    public interface PasswordListener {
    }

    public interface FullCallback extends PasswordListener {
        void onFullEntered(String cardId, String orderId, String fullPassword);
    }

    public interface CardCallback extends PasswordListener {
        void onCardEntered(String cardId, String cardPassword);
    }

    public interface PinCallback extends PasswordListener {
        void onPinEntered(String pin, String orderId);
    }

    public ActivityPasswordKeyboard(Activity paramActivity, int responseCode) {
        // The third argument is fixed at -1 for every instance of this keyboard.
        super(paramActivity, responseCode, -1);
    }

    /**
     * A null listener is ignored. Only the first matching type is wired, in the order
     * FullCallback, CardCallback, PinCallback, so a listener implementing several gets only one
     * registration; one implementing none registers nothing.
     */
    public void setCallback(final PasswordListener listener) {
        if (listener == null) {
            return;
        } else {
            if (listener instanceof FullCallback) {
                super.setFullInputListener(new FullInputListener() {
                    @Override
                    public void onFullInput(String cardId, String orderId, String cardPassword, String smsCode, String cvv) {
                        FullCallback fullCallback = (FullCallback) listener;
                        fullCallback.onFullEntered(cardId, orderId, cardPassword);
                    }
                });
            } else if (listener instanceof ActivityPasswordKeyboard.CardCallback) {
                super.setCardInputListener(new CardInputListener() {
                    @Override
                    public void onCardInput(String cardId, String orderId, String cardPassword, String returnUrl) {
                        CardCallback cardCallback = (CardCallback) listener;
                        cardCallback.onCardEntered(cardId, orderId);
                    }
                });
            } else if (listener instanceof PinCallback) {
                super.setPinInputListener(new PinInputListener() {
                    @Override
                    public void onPinInput(String pin, String orderId, String response, String returnUrl) {
                        PinCallback pinCallback = (PinCallback) listener;
                        pinCallback.onPinEntered(pin, orderId);
                    }
                });
            }
        }
    }

    public void setRangeStart(int res, int offsetX, int offsetY) {
        super.setOffset(res, offsetX, offsetY);
    }

    public void setRangeEnd(int res, int offsetX, int offsetY) {
        super.setAlternateOffset(res, offsetX, offsetY);
    }

    public void setSelectedItem(int offsetX, int offsetY) {
        // Passes the two given offsets and fixes the last two values at 0.
        super.setFullOffset(offsetX, offsetY, 0, 0);
    }
}

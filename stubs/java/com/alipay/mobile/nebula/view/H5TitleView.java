// Stand-in for the mPaaS Nebula title bar, as a custom view provider makes it.
package com.alipay.mobile.nebula.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;

public interface H5TitleView {
    void setH5Page(H5Page page);
    void setTitle(String title);
    String getTitle();
    void setImgTitle(Bitmap bitmap);
    void setImgTitle(Bitmap bitmap, String tinyAppId);
    void setSubTitle(String subtitle);
    void setTitleView(View titleView);
    View setTitleBarSearch(Bundle bundle);
    void setBtIcon(Bitmap bitmap, int index);
    void setTitleTxtColor(int color);
    void setIconBlueTheme();
    void setIconWhiteTheme();
    void setTitleColorBlueTheme();
    void setTitleColorWhiteTheme();
    void switchToBlueTheme();
    void switchToWhiteTheme();
    void showTitleLoading(boolean show);
    void showOptionMenu(boolean show);
    void setOptionMenu(String name, JSONObject param);
    void setOptionMenu(JSONObject param);
    void setOptionType(H5Param.OptionType type);
    void setOptionType(H5Param.OptionType type, int index, boolean show);
    void initTitleSegControl(JSONObject param);
    void resetTitleColor(int color);
    void showTitleDisclaimer(boolean show);
    void setBackgroundAlphaValue(int alpha);
    void setBackgroundColor(int color);
    int getBackgroundColor();
    void enableBackButtonBackground(boolean enable);
    void showBackButton(boolean show);
    void showCloseButton(boolean show);
    void showBackHome(boolean show);
    void openTranslucentStatusBarSupport(int color);
    void setBackCloseBtnImage(String image);
    void switchToTitleBar();
    void enableTitleSegControl(boolean enable);
    void setIH5TinyPopMenu(IH5TinyPopMenu menu);
    IH5TinyPopMenu getH5TinyPopMenu();
    View getDivider();
    TextView getMainTitleView();
    TextView getSubTitleView();
    View getHdividerInTitle();
    View getPopAnchor();
    View getContentView();
    View getOptionMenuContainer(int index);
    View getOptionMenuContainer();
    ColorDrawable getContentBgView();
    void releaseViewList();
}

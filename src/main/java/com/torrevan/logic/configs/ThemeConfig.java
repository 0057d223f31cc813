/*
 * Builds the login screen's theme into the static settings field, which every ThemeConfig instance
 * shares. applyTheme replaces that field with a new SettingThemeEntity, resolving its colors by
 * resource name and copying its login images and names from a map.
 */
package com.torrevan.logic.configs;

import android.content.Context;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.login.bean.SettingThemeEntity;

import java.util.Map;

public class ThemeConfig {
    public static SettingThemeEntity settings;

    public void applyTheme(Context context, boolean logoInvisible, Map<String, String> loginImages) {
        settings = new SettingThemeEntity();
        
        settings.setBtnColorBg(GetResUtils.getColorId(context, "edf_color_yellow"));
        settings.setBtnFontColor(GetResUtils.getColorId(context, "edf_color_white"));
        settings.setLogoInvisible(logoInvisible);
        settings.setTvColor(GetResUtils.getColorId(context, "edf_color_black"));
        settings.setTvOtherColor(GetResUtils.getColorId(context, "edf_color_yellow"));
        
        // Images and names are set only for a non-empty map. Absent keys give null, and a null map
        // throws at size().
        if (loginImages.size() > 0) {
            settings.setEmailLoginImg(loginImages.get("emailImg"));
            settings.setEmailLoginName(loginImages.get("emailName"));
            settings.setWechatLoginImg(loginImages.get("wechatImg"));
            settings.setWechatLoginName(loginImages.get("wechatName"));
            settings.setOtherLoginImg(loginImages.get("otherImg"));
            settings.setOtherLoginName(loginImages.get("otherName"));
        }
    }
    
    /**
     * Does nothing, so settings keeps the last applied theme.
     */
    public void reset() {
    }
}

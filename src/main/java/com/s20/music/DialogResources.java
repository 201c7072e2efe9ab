/*
 * Gathers the app's generated R ids into small nested holders by resource kind: strings, layouts,
 * view ids, drawables and raw files. The package's code reads them through these holders rather
 * than through R directly. Each field keeps the name of the R field it copies, so a search for
 * either name finds both.
 */
package com.s20.music;

import com.samsung.galaxy.s20.music.player.R;

/**
 * Names the app's own resources used by the dialogs of this package.
 */
final class DialogResources {

    /**
     * Private and empty, because the class only carries nested holders of static ids.
     */
    private DialogResources() {
    }

    /**
     * A string missing from the app's resources fails the build here rather than at run time.
     */
    static final class ResourceStrings {
        static final int share = R.string.lib_share;
        static final int feedback = R.string.lib_feedback;
        static final int title_need_permissions = R.string.title_need_permissions;
        static final int msg_need_permission = R.string.msg_need_permission;
        static final int goto_settings = R.string.goto_settings;
        static final int lib_rate_dialog_message_1 = R.string.lib_rate_dialog_message_1;
        static final int lib_rate_dialog_message_2 = R.string.lib_rate_dialog_message_2;
        static final int lib_rate_dialog_message_3 = R.string.lib_rate_dialog_message_3;
    }

    /**
     * Layout ids, each aliased under the same name as its R field.
     */
    static final class ResourceLayouts {
        static final int lib_core_dialog_buy_pro = R.layout.lib_core_dialog_buy_pro;
        static final int lib_core_dialog_rate = R.layout.lib_core_dialog_rate;
        static final int lib_crs_apps_dialog = R.layout.lib_crs_apps_dialog;
        static final int lib_crs_app_item = R.layout.lib_crs_app_item;
    }

    /**
     * View ids, which only resolve inside a layout that declares them; findViewById with one on
     * another layout returns null.
     */
    static final class ResourceIds {
        static final int btn_buy = R.id.btn_buy;
        static final int btn_no = R.id.btn_no;
        static final int btn_rate = R.id.btn_rate;
        static final int btn_remind_later = R.id.btn_remind_later;
        static final int dialog_rating_message = R.id.dialog_rating_message;
        static final int grid_view = R.id.grid_view;
        static final int btn_yes = R.id.btn_yes;
        static final int text_msg = R.id.text_msg;
        static final int image = R.id.image;
        static final int name = R.id.name;
    }

    /**
     * Drawable ids.
     */
    static final class ResourceDrawables {
        static final int lib_crs_default_app = R.drawable.lib_crs_default_app;
    }

    /**
     * Raw resource ids.
     */
    static final class ResourceRaw {
        static final int cross_apps_txt_replace = R.raw.cross_apps_txt_replace;
    }
}

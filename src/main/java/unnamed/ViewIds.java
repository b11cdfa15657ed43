/*
 * Collects the int view ids that the app's views look up or compare in the nested Id class, and
 * two attribute arrays in the nested styleable class. Every field is static final and takes the
 * value of the R member on its right when its class is first initialized. A reader that goes
 * through ViewIds therefore gets exactly the int or array that R holds. Any alias can be pointed
 * at a different R member here without changing the code that reads it.
 */
package unnamed;

import com.melnodex.zhuiju.R;

/**
 * Aliases of the app's R values that the views read. Each name is the R member of the same name,
 * except where the code compares the view's id with another R.id: iv_like / iv_collect are
 * R.id.gq / R.id.g9 (CollectAndLikeView), root_layout is R.id.m3 (DramaEpisodeView) and the four
 * tab_* views are the MainTab ids R.id.ny / nw / nx / nv (MainTabBar).
 */
public final class ViewIds {
    /**
     * Each value is an id from R.id. findViewById with it returns the view in the searched
     * hierarchy that carries that id, or null when none does. An alias whose value is a different
     * R member from its name finds that other member's view.
     */
    public static final class Id {
        /**
         * An alias and the R member it copies are the same int, so a lookup through either name
         * finds the same view.
         */
        public static final int ad_container = R.id.ad_container;
        public static final int btn_center = R.id.btn_center;
        public static final int cash_float_view = R.id.cash_float_view;
        public static final int cl_sign_root = R.id.cl_sign_root;
        public static final int cl_user = R.id.cl_user;
        public static final int cl_vip = R.id.cl_vip;
        public static final int collect_and_like_view = R.id.collect_and_like_view;
        public static final int commonLoadingView = R.id.commonLoadingView;
        public static final int custom_recycler_view = R.id.custom_recycler_view;
        public static final int fl_container = R.id.fl_container;
        public static final int fl_container_recommend = R.id.fl_container_recommend;
        public static final int fl_container_short_video = R.id.fl_container_short_video;
        public static final int fl_main = R.id.fl_main;
        public static final int fl_open = R.id.fl_open;
        public static final int hot_theater_MagicIndicator = R.id.hot_theater_MagicIndicator;
        public static final int icon = R.id.icon;
        public static final int img_avatar = R.id.img_avatar;
        public static final int img_cover = R.id.img_cover;
        public static final int img_mine_vip_banner_desc = R.id.img_mine_vip_banner_desc;
        public static final int img_setting = R.id.img_setting;
        public static final int img_vip_open_banner_close = R.id.img_vip_open_banner_close;
        public static final int img_vip_status = R.id.img_vip_status;
        public static final int iv_adv_setting_config = R.id.iv_adv_setting_config;
        public static final int iv_agree = R.id.iv_agree;
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_bg = R.id.iv_bg;
        public static final int iv_close = R.id.iv_close;
        /**
         * A view matches this alias only if its id is R.id.g9. An equality check against
         * iv_collect is false for any other view.
         */
        public static final int iv_collect = R.id.g9;
        public static final int iv_collect_svga = R.id.iv_collect_svga;
        public static final int iv_complaint_qq_copy = R.id.iv_complaint_qq_copy;
        public static final int iv_copy = R.id.iv_copy;
        public static final int iv_cover = R.id.iv_cover;
        public static final int iv_customer_service = R.id.iv_customer_service;
        public static final int iv_icon = R.id.iv_icon;
        /**
         * As with iv_collect, a view matches only if its id is R.id.gq.
         */
        public static final int iv_like = R.id.gq;
        public static final int iv_like_svga = R.id.iv_like_svga;
        public static final int iv_open = R.id.iv_open;
        public static final int iv_pause = R.id.iv_pause;
        public static final int iv_recommend_config = R.id.iv_recommend_config;
        public static final int iv_search = R.id.iv_search;
        public static final int iv_sign = R.id.iv_sign;
        public static final int iv_wx_arrow = R.id.iv_wx_arrow;
        public static final int ll_agree = R.id.ll_agree;
        public static final int ll_btn_lock = R.id.ll_btn_lock;
        public static final int ll_can_video = R.id.ll_can_video;
        public static final int ll_free_time = R.id.ll_free_time;
        public static final int ll_open_vip = R.id.ll_open_vip;
        public static final int loading_progress = R.id.loading_progress;
        public static final int lock_adv_material_view = R.id.lock_adv_material_view;
        public static final int magicIndicator = R.id.magicIndicator;
        public static final int main_tab_line = R.id.main_tab_line;
        public static final int main_tab_root_layout = R.id.main_tab_root_layout;
        public static final int new_red_adv_material_view = R.id.new_red_adv_material_view;
        public static final int new_time_adv_material_view = R.id.new_time_adv_material_view;
        /**
         * recycle_view and recyclerView are two separate R members with their own ids. Using one
         * where the other is meant makes findViewById return null or a different view.
         */
        public static final int recycle_view = R.id.recycle_view;
        public static final int recyclerView = R.id.recyclerView;
        public static final int rl_about_us = R.id.rl_about_us;
        public static final int rl_bind_wechat = R.id.rl_bind_wechat;
        public static final int rl_bottom_layout = R.id.rl_bottom_layout;
        public static final int rl_check_for_updates = R.id.rl_check_for_updates;
        public static final int rl_clear_cache = R.id.rl_clear_cache;
        public static final int rl_complaint_phone = R.id.rl_complaint_phone;
        public static final int rl_sign = R.id.rl_sign;
        public static final int rl_status_tips = R.id.rl_status_tips;
        public static final int rl_weixin = R.id.rl_weixin;
        /**
         * A comparison with root_layout holds only for the view whose id is R.id.m3.
         */
        public static final int root_layout = R.id.m3;
        public static final int svg_btn_light = R.id.svg_btn_light;
        public static final int svg_light = R.id.svg_light;
        public static final int tab_bar = R.id.tab_bar;
        /**
         * The four tab aliases hold four separate ids, nv to ny. Comparing a clicked view's id
         * against them therefore tells the tabs apart. Swapping two of the values here swaps which
         * tab each name selects.
         */
        public static final int tab_mine = R.id.nv;
        public static final int tab_recommend = R.id.nw;
        public static final int tab_short_video = R.id.nx;
        public static final int tab_theater = R.id.ny;
        public static final int titleBar_setting = R.id.titleBar_setting;
        public static final int tv_apply_cancel = R.id.tv_apply_cancel;
        public static final int tv_bottom_desc = R.id.tv_bottom_desc;
        public static final int tv_cache_size = R.id.tv_cache_size;
        public static final int tv_collect_num = R.id.tv_collect_num;
        public static final int tv_complaint_qq = R.id.tv_complaint_qq;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_desc = R.id.tv_desc;
        public static final int tv_description = R.id.tv_description;
        /**
         * The alias keeps the R member's exact spelling. Renaming that member in the resources
         * stops this line from compiling. Renaming only the alias breaks the code that reads it.
         */
        public static final int tv_drama_current_episod = R.id.tv_drama_current_episod;
        public static final int tv_drama_index = R.id.tv_drama_index;
        public static final int tv_drama_name = R.id.tv_drama_name;
        public static final int tv_drama_total_episod = R.id.tv_drama_total_episod;
        public static final int tv_email = R.id.tv_email;
        public static final int tv_exit_login = R.id.tv_exit_login;
        public static final int tv_expand = R.id.tv_expand;
        public static final int tv_go_on = R.id.tv_go_on;
        public static final int tv_go_sign = R.id.tv_go_sign;
        public static final int tv_like_num = R.id.tv_like_num;
        public static final int tv_loading_title = R.id.tv_loading_title;
        public static final int tv_next_episode = R.id.tv_next_episode;
        public static final int tv_nick_name = R.id.tv_nick_name;
        public static final int tv_privacy_policy = R.id.tv_privacy_policy;
        public static final int tv_restore_account = R.id.tv_restore_account;
        public static final int tv_service_agreement = R.id.tv_service_agreement;
        public static final int tv_think_again = R.id.tv_think_again;
        public static final int tv_tip_title = R.id.tv_tip_title;
        public static final int tv_title = R.id.tv_title;
        /**
         * As with tv_drama_current_episod, the spelling follows the R member it reads.
         */
        public static final int tv_ueer_id = R.id.tv_ueer_id;
        public static final int tv_user_count = R.id.tv_user_count;
        public static final int tv_version_code = R.id.tv_version_code;
        public static final int tv_watch_ad = R.id.tv_watch_ad;
        public static final int tv_wx_status = R.id.tv_wx_status;
        public static final int txt_mine_vip_banner_desc = R.id.txt_mine_vip_banner_desc;
        public static final int txt_mine_vip_banner_open = R.id.txt_mine_vip_banner_open;
        public static final int txt_vip_open_banner = R.id.txt_vip_open_banner;
        public static final int videoPlayView = R.id.videoPlayView;
        public static final int video_seek_bar = R.id.video_seek_bar;
        /**
         * viewPager and view_pager are also two distinct ids. Each finds only the view declared
         * with its own member.
         */
        public static final int viewPager = R.id.viewPager;
        public static final int view_loading = R.id.view_loading;
        public static final int view_pager = R.id.view_pager;
        public static final int vip_open_bottom_banner = R.id.vip_open_bottom_banner;
        public static final int vs_vip_open = R.id.vs_vip_open;
    }

    /**
     * Each field refers to the R array itself. Java copies the reference and not the elements, so
     * writing an element through these fields also changes R.styleable's array.
     */
    public static final class styleable {
        public static final int[] CustomProgressBar = R.styleable.CustomProgressBar;
        public static final int[] FreeTimeFloatView = R.styleable.FreeTimeFloatView;
    }
}

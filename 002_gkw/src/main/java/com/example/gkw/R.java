package com.example.gkw;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /** <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to or attribute in the following types of resources: <code>animation</code>, <code>array</code>, <code>bool</code>, <code>color</code>, <code>dimension</code>, <code>drawable</code>, <code>integer</code>, <code>id</code>, <code>string</code>.
         */
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int alpha_00=0x7f05000a;
        public static final int background=0x7f05000e;
        public static final int black=0x7f050007;
        public static final int black_overlay=0x7f050002;
        public static final int blue=0x7f050006;
        public static final int gold=0x7f050013;
        public static final int gray=0x7f05000b;
        public static final int green=0x7f050011;
        public static final int grey21=0x7f050012;
        public static final int light_gray=0x7f050001;
        public static final int light_orange=0x7f050009;
        public static final int lucensy=0x7f050003;
        public static final int orange=0x7f050005;
        public static final int red=0x7f05000d;
        public static final int text_gray=0x7f050010;
        public static final int trans=0x7f05000c;
        public static final int translucency=0x7f050004;
        public static final int transparent=0x7f050008;
        public static final int transparent_background=0x7f05000f;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040004;
        public static final int activity_vertical_margin=0x7f040005;
        public static final int bottom_tab_font_size=0x7f040001;
        public static final int bottom_tab_padding_drawable=0x7f040003;
        public static final int bottom_tab_padding_up=0x7f040002;
        public static final int button_height=0x7f040000;
    }
    public static final class drawable {
        public static final int about_page_mor=0x7f020000;
        public static final int android_big_button_disable=0x7f020004;
        public static final int android_big_button_focus=0x7f020005;
        public static final int android_big_button_normal=0x7f020006;
        public static final int android_big_button_pressed=0x7f020007;
        public static final int android_big_button_x=0x7f020008;
        public static final int android_layout_bg=0x7f020001;
        public static final int android_list_idex=0x7f020002;
        public static final int android_login_checkbox=0x7f020003;
        public static final int android_login_checkbox_pressed=0x7f020009;
        public static final int android_title_bg=0x7f02000a;
        public static final int android_title_bg_progress=0x7f02000b;
        public static final int android_title_button=0x7f02000c;
        public static final int android_title_button_pressed=0x7f02000d;
        public static final int background_corners=0x7f02000e;
        public static final int bg_guide_5=0x7f02000f;
        public static final int company_logo=0x7f020010;
        public static final int edit_text=0x7f020011;
        public static final int edit_text_focused=0x7f020012;
        public static final int edit_text_x=0x7f020013;
        public static final int empty_cart_bg=0x7f020014;
        public static final int feed_back=0x7f020015;
        public static final int home_btn_bg=0x7f020016;
        public static final int home_btn_bg_s=0x7f020017;
        public static final int ic_arrow=0x7f020018;
        public static final int ic_launcher=0x7f020019;
        public static final int ic_more_item_bottom_default=0x7f02001a;
        public static final int ic_more_item_bottom_pressed=0x7f02001b;
        public static final int ic_more_item_default=0x7f02001c;
        public static final int ic_more_item_middle_default=0x7f02001d;
        public static final int ic_more_item_middle_pressed=0x7f02001e;
        public static final int ic_more_item_pressed=0x7f02001f;
        public static final int ic_more_item_top_default=0x7f020020;
        public static final int ic_more_item_top_pressed=0x7f020021;
        public static final int invite_friends=0x7f020022;
        public static final int list_row_mormal=0x7f020040;
        public static final int list_row_pressed=0x7f020042;
        public static final int list_row_zeng=0x7f020041;
        public static final int login_remember=0x7f020023;
        /** 
 Main menu items
     */
        public static final int main_menu_about=0x7f020024;
        public static final int main_menu_exit=0x7f020025;
        public static final int main_menu_feedback=0x7f020026;
        public static final int main_menu_help=0x7f020027;
        public static final int main_menu_history=0x7f020028;
        public static final int main_menu_search=0x7f020029;
        public static final int main_menu_setup=0x7f02002a;
        public static final int main_navigation_background=0x7f02002b;
        public static final int main_navigation_car=0x7f02002c;
        public static final int main_navigation_catagory=0x7f02002d;
        public static final int main_navigation_highlight_bg=0x7f02002e;
        public static final int main_navigation_home=0x7f02002f;
        public static final int main_navigation_more=0x7f020030;
        public static final int main_navigation_personal=0x7f020031;
        public static final int more_item_press=0x7f020032;
        public static final int more_itembottom_press=0x7f020033;
        public static final int more_itemmiddle_press=0x7f020034;
        public static final int more_itemtop_press=0x7f020035;
        public static final int moreitems_version=0x7f020036;
        public static final int myfollow=0x7f020037;
        public static final int mylike=0x7f020038;
        public static final int nav_bg=0x7f020039;
        public static final int nav_setting=0x7f02003a;
        public static final int right_title_btn=0x7f02003b;
        public static final int search_friends=0x7f02003c;
        public static final int setting_mor=0x7f02003d;
        public static final int transparent=0x7f02003f;
        public static final int transparent_background=0x7f02003e;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f060007;
        public static final int MorePageTableLayout_Client=0x7f06001c;
        public static final int MorePageTableLayout_Favorite=0x7f060016;
        public static final int MorePageTableLayout_Follow=0x7f060018;
        public static final int comment_list_score_buttons=0x7f060001;
        public static final int common_title=0x7f060000;
        public static final int console_line_bottom=0x7f06000f;
        public static final int content=0x7f060004;
        public static final int contentList=0x7f060006;
        public static final int empty_cart_view=0x7f06000a;
        public static final int login_comfirm_button=0x7f06002c;
        public static final int login_input_name=0x7f060028;
        public static final int login_input_password=0x7f06002a;
        public static final int login_page_input_name=0x7f060027;
        public static final int login_page_input_password=0x7f060029;
        public static final int main_tab_buy=0x7f060014;
        public static final int main_tab_car=0x7f060013;
        public static final int main_tab_catagory=0x7f060012;
        public static final int main_tab_group=0x7f060010;
        public static final int main_tab_home=0x7f060011;
        public static final int main_tab_more=0x7f060015;
        public static final int menu=0x7f060003;
        public static final int menuButton=0x7f060005;
        public static final int menu_about=0x7f060032;
        public static final int menu_exit=0x7f060033;
        public static final int menu_feedback=0x7f060030;
        public static final int menu_help=0x7f060031;
        public static final int menu_search=0x7f06002e;
        public static final int menu_setup=0x7f06002f;
        public static final int more_page_row0=0x7f060017;
        public static final int more_page_row1=0x7f060019;
        public static final int more_page_row2=0x7f06001a;
        public static final int more_page_row3=0x7f06001b;
        public static final int more_page_row4=0x7f06001d;
        public static final int more_page_row5=0x7f06001e;
        public static final int more_page_row6=0x7f06001f;
        public static final int more_page_row7=0x7f060020;
        public static final int no_cart_item=0x7f060022;
        public static final int progressImage=0x7f06000d;
        public static final int regist_scroller=0x7f060025;
        public static final int regist_scroller_relative=0x7f060026;
        public static final int register_link=0x7f06002d;
        public static final int remember_user=0x7f06002b;
        public static final int settle_accounts=0x7f060024;
        public static final int shopping_cat_icon=0x7f060023;
        public static final int slidingLayout=0x7f060002;
        public static final int titleBg=0x7f06000c;
        public static final int titleRightButton=0x7f06000e;
        public static final int titleText=0x7f060021;
        public static final int top_relative=0x7f06000b;
        public static final int versionNumber=0x7f060009;
        public static final int wordpress_logo=0x7f060008;
    }
    public static final class layout {
        public static final int activity_category=0x7f030000;
        public static final int activity_fullscreen=0x7f030001;
        public static final int activity_home=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_more=0x7f030004;
        public static final int activity_ress=0x7f030005;
        public static final int activity_user=0x7f030006;
        public static final int title=0x7f030007;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int ActivityMainTitle=0x7f070001;
        public static final int app_close=0x7f070007;
        public static final int app_name=0x7f070000;
        public static final int btn_cancel=0x7f070008;
        public static final int btn_ok=0x7f070009;
        public static final int cart_item_hint=0x7f07000a;
        public static final int dummy_content=0x7f070014;
        public static final int main_code_buy=0x7f070005;
        public static final int main_navigation_car=0x7f070004;
        public static final int main_navigation_catagory=0x7f070003;
        public static final int main_navigation_home=0x7f070002;
        public static final int main_navigation_more=0x7f070006;
        public static final int menu_about=0x7f07000f;
        public static final int menu_exit=0x7f070011;
        public static final int menu_feedback=0x7f07000e;
        public static final int menu_help=0x7f070010;
        public static final int menu_search=0x7f07000c;
        public static final int menu_setup=0x7f07000d;
        public static final int product_filter_none_hint=0x7f070013;
        public static final int title_activity_category=0x7f07000b;
        public static final int version_Number=0x7f070012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f08000b;
        public static final int ButtonBar=0x7f080007;
        public static final int ButtonBarButton=0x7f080008;
        public static final int FullscreenActionBarStyle=0x7f08000c;
        public static final int FullscreenTheme=0x7f080006;
        public static final int StyleListViewItem=0x7f080001;
        public static final int Title=0x7f080000;
        public static final int Transparent=0x7f080003;
        public static final int layout_title=0x7f080004;
        public static final int line1=0x7f080005;
        public static final int line_vertical=0x7f08000a;
        public static final int main_tab_bottom=0x7f080002;
        public static final int title_right_button=0x7f080009;
    }
    public static final class styleable {
        /** Attributes that can be used with a ButtonBarContainerTheme.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarButtonStyle com.example.gkw:buttonBarButtonStyle}</code></td><td>Must be a reference to another 
             resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to or attribute in the following types of resources: <code>animation</code>, <code>array</code>, <code>bool</code>, <code>color</code>, <code>dimension</code>, <code>drawable</code>, <code>integer</code>, <code>id</code>, <code>string</code>.</td></tr>
           <tr><td><code>{@link #ButtonBarContainerTheme_buttonBarStyle com.example.gkw:buttonBarStyle}</code></td><td>Must be a reference to another 
             resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to or attribute in the following types of resources: <code>animation</code>, <code>array</code>, <code>bool</code>, <code>color</code>, <code>dimension</code>, <code>drawable</code>, <code>integer</code>, <code>id</code>, <code>string</code>.</td></tr>
           </table>
           @see #ButtonBarContainerTheme_buttonBarButtonStyle
           @see #ButtonBarContainerTheme_buttonBarStyle
         */
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.example.gkw.R.attr#buttonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to or attribute in the following types of resources: <code>animation</code>, <code>array</code>, <code>bool</code>, <code>color</code>, <code>dimension</code>, <code>drawable</code>, <code>integer</code>, <code>id</code>, <code>string</code>.
          @attr name com.example.gkw:buttonBarButtonStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        /**
          <p>This symbol is the offset where the {@link com.example.gkw.R.attr#buttonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to or attribute in the following types of resources: <code>animation</code>, <code>array</code>, <code>bool</code>, <code>color</code>, <code>dimension</code>, <code>drawable</code>, <code>integer</code>, <code>id</code>, <code>string</code>.
          @attr name com.example.gkw:buttonBarStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    };
}

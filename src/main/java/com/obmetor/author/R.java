package com.obmetor.author;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        // ─── 图标资源 ────────────────────────────────────────────
        public static int ic_app           = 0x7f050002; // 应用图标
        public static int tab_card         = 0x7f050021; // 软件信息 Tab
        public static int tab_update       = 0x7f050023; // 版本迭代 Tab
        public static int tab_announcement = 0x7f050020; // 信息管理 Tab
        public static int tab_security     = 0x7f050022; // 安全保护 Tab
        public static int ic_back          = 0x7f050003; // 返回箭头
        public static int ic_notice        = 0x7f05000C; // 公告图标
        public static int ic_expand        = 0x7f05000A; // 展开箭头
        public static int ic_variable      = 0x7f05000D; // 云变量图标
        public static int ic_variable_tab  = 0x7f05000E; // 云变量 Tab 图标
        // 底部导航图标
        public static int nav_home         = 0x7f050010; // 首页 Tab
        public static int nav_device       = 0x7f05000F; // 设备 Tab
        public static int nav_settings     = 0x7f050012; // 我的 Tab
        public static int nav_logs         = 0x7f050011; // 日志 Tab

        // ─── 启动图标 ────────────────────────────────────────────
        public static int ic_launcher      = 0x7f05000B;

        // ─── 其他图片 ────────────────────────────────────────────
        public static int ad_yemeng        = 0x7f050000;
        public static int default_avatar   = 0x7f050001; // 默认头像
        public static int yemeng_doc       = 0x7f050024;
    }

    public static final class string {
        private string() {}

        public static int app_name         = 0x7f090001; // 应用名称
    }

    public static final class style {
        private style() {}

        public static int Theme_ObmeTor  = 0x7f0a0008; // 应用主题
    }
}

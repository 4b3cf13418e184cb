package cn.edu.evlario.nbc.ui;

import cn.edu.evlario.nbc.RceWebBaseActivity;

/**
 * 打开扫码得到的网址等页面（extra "url"，即 Const.URL）。
 */
public class RceWebActivity extends RceWebBaseActivity {
}

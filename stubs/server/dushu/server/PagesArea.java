// Part of the replacement of the app's backend server (see DuShuServer): the web pages the app
// opens in WebAgreementActivity (UrlApi.BasePath + path): the user agreement (from the login screen
// and the settings), "about us" (settings) and the level description (me tab). Plain HTML.
package dushu.server;

public class PagesArea implements Area {

    static final String AGREEMENT = "/myaction/agreement_details";
    static final String ABOUT_US = "/myaction/about_us_details";
    static final String LEVELS = "/myaction/level_that_details";

    @Override
    public void register(DuShuServer server) {
        server.page(AGREEMENT, page("用户协议和法律条款",
                "<p>欢迎使用牍书屋。牍书屋帮助您记录每天的阅读：书架、阅读计时、读书打卡、读书笔记、阅读计划和读书报告。"
                        + "请您在注册或登录前仔细阅读本协议；勾选“用户协议”并登录，即表示您同意本协议。</p>"
                        + "<h2>一、账号</h2>"
                        + "<p>您可以用手机号和短信验证码登录，或用微信授权登录后绑定手机号。首次登录的手机号需要填写昵称、性别和出生日期完成注册。"
                        + "一个手机号对应一个账号，账号下可以管理多个身份。请妥善保管您的手机和验证码，因您泄露验证码造成的损失由您自行承担。</p>"
                        + "<h2>二、您的内容</h2>"
                        + "<p>您添加的书籍、阅读记录、文字、图片和语音笔记以及记事本内容归您所有，仅用于向您提供服务。"
                        + "您不得上传违反法律法规、侵犯他人权利的内容；对这类内容，我们有权删除。</p>"
                        + "<h2>三、个人信息</h2>"
                        + "<p>我们收集的信息只用于对应的功能：手机号用于登录；位置用于记录阅读地点和地区排行；"
                        + "相机用于扫描图书条码；麦克风用于录制语音笔记；通知用于提醒您阅读计划和读书打卡。"
                        + "您可以在系统设置中随时关闭这些权限，相关功能将无法使用。未经您同意，我们不会向第三方提供您的个人信息，法律另有规定的除外。</p>"
                        + "<h2>四、积分与排行</h2>"
                        + "<p>积分、等级和补卡机会按“等级说明”中的规则计算，仅在牍书屋内使用，不能兑换现金。"
                        + "排行榜展示您的昵称、头像和阅读数据。</p>"
                        + "<h2>五、服务的变更和终止</h2>"
                        + "<p>我们可能更新本协议或调整服务，更新后的协议在本页面公布。您可以随时停止使用并退出登录。</p>"));
        server.page(ABOUT_US, page("关于我们",
                "<p>牍书屋是一款阅读记录工具：把书加入书架，开始阅读时计时，读完记录页数和心得，每天打卡，"
                        + "随手记下文字、图片和语音笔记，制定阅读计划，和好友一起读书，并查看自己的读书报告。</p>"
                        + "<p>我们希望每个人都能养成每天读书的习惯。</p>"
                        + "<p>意见和建议请在“我的 - 意见反馈”中告诉我们。</p>"));
        server.page(LEVELS, page("等级说明",
                "<h2>如何获得积分</h2>"
                        + "<ul>"
                        + "<li>读书后打卡：每天 5 积分</li>"
                        + "<li>本次未读书，直接结束（打卡）：每天 2 积分</li>"
                        + "<li>补卡：每次 2 积分</li>"
                        + "<li>阅读时长：每 10 分钟 1 积分</li>"
                        + "<li>读完一本书：20 积分</li>"
                        + "</ul>"
                        + "<h2>等级</h2>"
                        + "<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">"
                        + "<tr><th>等级</th><th>所需积分</th></tr>"
                        + "<tr><td>0级</td><td>0</td></tr>"
                        + "<tr><td>1级</td><td>30</td></tr>"
                        + "<tr><td>2级</td><td>100</td></tr>"
                        + "<tr><td>3级</td><td>300</td></tr>"
                        + "<tr><td>4级</td><td>600</td></tr>"
                        + "<tr><td>5级</td><td>1000</td></tr>"
                        + "<tr><td>6级</td><td>2000</td></tr>"
                        + "<tr><td>7级</td><td>5000</td></tr>"
                        + "<tr><td>8级</td><td>10000</td></tr>"
                        + "</table>"
                        + "<h2>补卡机会</h2>"
                        + "<p>分享读书卡片邀请好友，好友用手机号注册后，您获得一次补卡机会，可补签 30 天内漏掉的打卡。</p>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"zh-CN\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + title + "</title>\n"
                + "<style>body{font-family:sans-serif;font-size:15px;line-height:1.6;color:#333;padding:0 16px}"
                + "h1{font-size:20px}h2{font-size:16px;margin-top:20px}</style>\n"
                + "</head>\n<body>\n<h1>" + title + "</h1>\n" + body + "\n</body>\n</html>\n";
    }
}

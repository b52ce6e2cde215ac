package cn.sharesdk.tpl;

/** The user's details collected by SignupPage. */
public class UserInfo {
}

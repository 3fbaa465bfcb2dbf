package pts.LianShang.data;

/**
 * 注册的结果：与登录的相同（returns、token、message）
 */
public class RegisterBean extends LoginBean {
}

package sunrise.wangpos;

/**
 * 旺POS身份证寻卡监听
 */
public interface IWposRegisterIDLister {
}

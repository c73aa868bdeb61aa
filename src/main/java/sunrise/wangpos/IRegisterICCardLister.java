package sunrise.wangpos;

/**
 * 卡片就绪（已上电可读写）通知
 */
public interface IRegisterICCardLister {
    void ready();
}

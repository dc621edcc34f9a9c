package Database;

/**
 * 数据构造工具类
 */
public class DataBuilder {
}

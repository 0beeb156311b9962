package app.page;

/**
 * 视图类型提供者接口，定义了视图类型与具体视图类的映射关系
 */
public interface ViewTypeProvider {
    /**
     * 检查是否支持特定类型的视图
     *
     * @param itemType 项目类型标识符
     * @return 如果支持提供的项目类型则返回true，否则返回false
     */
    boolean supportsViewType(int itemType);

    /**
     * 根据项目类型获取对应的视图实现类
     *
     * @param itemType 项目类型标识符
     * @return 对应的视图类
     */
    Class<? extends BasePageView> getViewClass(int itemType);

    /**
     * 获取视图类型的数量
     *
     * @return 支持的视图类型数量
     */
    int getViewTypeCount();
}

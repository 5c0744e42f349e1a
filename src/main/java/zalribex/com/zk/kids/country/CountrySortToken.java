package zalribex.com.zk.kids.country;

/**
 * 功能描述：ListView数据分组的javabean
 *
 */
public class CountrySortToken {
	/**
	 * 数据拼音首字母
	 */
	public String simpleSpell="";
	/**
	 * 完整拼音
	 */
	public String wholeSpell="";
	/**
	 * 中文名称
	 */
	public String chName="";
}

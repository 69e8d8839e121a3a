/*
 * Holds one package's stored choices, one field for each SELECTED_PACKAGES column, as
 * SettingsStore reads them back. When no stored row matches a name, callers get an object with
 * these field defaults.
 */
package one.way.beachphotoeditor;

public class PackageSettings
{
	private String packageName = "";
	private int useCustom = 0;
	private int blackList=0;
	private int customColor = -689152;

	public PackageSettings()
	{
		
	}
	public String getPackageName() 
	{
		return packageName;
	}
	public void setUseCustom(int useCustom)
	{
		this.useCustom = useCustom;
	}
	public void setPackageName(String packageName) 
	{
		this.packageName = packageName;
	}
	public int getUseCustom()
	{
		return useCustom;
	}
	public void setBlackList(int blackList)
	{
		this.blackList = blackList;
	}
	public int getBlackList()
	{
		return blackList;
	}
	public void setCustomColor(int customColor)
	{
		this.customColor = customColor;
	}
	public int getCustomColor()
	{
		return customColor;
	}
}

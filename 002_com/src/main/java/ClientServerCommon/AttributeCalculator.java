package ClientServerCommon;

public class AttributeCalculator extends Configuration
{
	private final ConfigDatabase cd;

	public AttributeCalculator(ConfigDatabase cd)
	{
		this.cd = cd;
	}
}

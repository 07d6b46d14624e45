package ClientServerCommon;

public class VipConfig extends Configuration
{
}

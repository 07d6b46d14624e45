package ClientServerCommon;

public class ZentiaConfig extends Configuration
{
}

package ClientServerCommon;

public class FirstThreeDayConfig extends Configuration
{
}

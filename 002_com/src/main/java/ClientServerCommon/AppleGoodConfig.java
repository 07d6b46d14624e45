package ClientServerCommon;

public class AppleGoodConfig extends Configuration
{
}

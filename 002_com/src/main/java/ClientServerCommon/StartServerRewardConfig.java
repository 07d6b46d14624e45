package ClientServerCommon;

public class StartServerRewardConfig extends Configuration
{
}

package ClientServerCommon;

public class LevelRewardConfig extends Configuration
{
}

package ClientServerCommon;

public class RewardConfig extends Configuration
{
}

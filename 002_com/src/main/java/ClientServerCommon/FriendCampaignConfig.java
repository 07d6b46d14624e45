package ClientServerCommon;

public class FriendCampaignConfig extends Configuration
{
}

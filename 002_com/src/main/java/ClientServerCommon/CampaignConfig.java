package ClientServerCommon;

public class CampaignConfig extends Configuration
{
}

package ClientServerCommon;

public class PartnerConfig extends Configuration
{
}

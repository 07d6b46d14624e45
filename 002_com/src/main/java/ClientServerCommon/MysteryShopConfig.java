package ClientServerCommon;

public class MysteryShopConfig extends Configuration
{
}

package ClientServerCommon;

public class SpecialGoodsConfig extends Configuration
{
}

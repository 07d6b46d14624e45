package ClientServerCommon;

public class AssetDescConfig extends Configuration
{
}

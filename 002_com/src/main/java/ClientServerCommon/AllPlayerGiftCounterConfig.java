package ClientServerCommon;

public class AllPlayerGiftCounterConfig extends Configuration
{
}

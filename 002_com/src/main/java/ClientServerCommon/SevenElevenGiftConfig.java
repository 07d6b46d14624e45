package ClientServerCommon;

public class SevenElevenGiftConfig extends Configuration
{
}

package ClientServerCommon;

public class ChatAndMarqueeConfig extends Configuration
{
}

package ClientServerCommon;

public class FriendConfig extends Configuration
{
}

package ClientServerCommon;

public class QinInfoConfig extends Configuration
{
}

package ClientServerCommon;

public class TaskConfig extends Configuration
{
}

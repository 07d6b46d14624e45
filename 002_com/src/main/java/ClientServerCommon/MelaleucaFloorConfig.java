package ClientServerCommon;

public class MelaleucaFloorConfig extends Configuration
{
}

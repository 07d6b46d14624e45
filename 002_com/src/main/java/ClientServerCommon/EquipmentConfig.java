package ClientServerCommon;

public class EquipmentConfig extends Configuration
{
}

/*
 * Field-only holder of an isochronous audio data endpoint's attributes, lock delay values and
 * controls, all as ints.
 */
package USB.Audio;

//等时音频数据端点描述符
public class IsochronousAudioDataEndpointDescriptor {
    public int DescriptorType;
    public int DescriptorSubtype;

    public int Length;
    public int Attributes;              //BMA属性
    public int LockDelayUnits;
    public int LockDelay;
    public int Controls;
}

package USB.Audio;

/**
 * Input terminal; CSourceID links it to the ClockSource with the same ClockID.
 */
public class InputTerminal {
    public int ITerminal;       //索引到描述该终端的字符串描述符的索引
    public int TerminalID;          //唯一标识此终端的ID
    public int TerminalType;    //终端类型
    public int AssocTerminal;   //关联输出终端的索引
    public int Channels;        //逻辑集群中的逻辑通道数
    public int CSourceID;       //时钟源ID
    public int ChannelConfig;       //逻辑数据通道的空间位置
    public int IChannelName;            //索引到描述第一个逻辑数据通道的字符串
    public int Controls;            //用于此终端的控件
}

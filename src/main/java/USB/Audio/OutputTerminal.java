package USB.Audio;

/**
 * Output terminal; SourceID names the unit or terminal feeding it, and CSourceID names its clock.
 */
public class OutputTerminal {
    public int ITerminal;       //索引到描述输出终端的字符串描述符的索引
    public int TerminalID;      //唯一标识此终端的ID
    public int TerminalType;    //终端类型
    public int AssocTerminal;   //关联的输入端子
    public int SourceID;        //将此终端的输入连接到的单元或端子的ID
    public int CSourceID;       //时钟源的id
    public int Controls;        //用于此终端的控件
}

/*
 * Field-only holder of a clock source's IDs, controls and attribute values.
 */
package USB.Audio;

public class ClockSource {
    public int IClockSource;        /*索引到描述时钟源的字符串*/
    public int ClockID;         /*时钟源ID*/
    public int AssocTerminal;   /*关联的终端*/
    public int Controls;
    public int Attributes;
}

/*
 * Summarises a named group of tracks by count, total duration and size, plus an ordering label.
 */
package Library;

public class MusicCollection {
	public String Name, OrderMethod;
	public int Count;
	public long Duration, Size;
	
	public MusicCollection(String Name, int Count, long Duration, long Size, String OderMethod){
		this.Name = Name;
		this.Count = Count;
		this.Duration = Duration;
		this.Size = Size;
		this.OrderMethod = OderMethod;
		// A null OderMethod falls back to "Drag", so OrderMethod is non-null once the constructor
		// returns.
		if(this.OrderMethod == null) this.OrderMethod = "Drag";
	}
}

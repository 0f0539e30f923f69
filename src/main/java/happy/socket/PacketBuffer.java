/*
 * Holds a byte array of fixed capacity with a readable window from start up to end; the other
 * members report or copy that window.
 */
package happy.socket;

public class PacketBuffer {
	public int capacity = 0;
    public int start = 0;
    public int end = 0;
	public byte[] data;
	
	public PacketBuffer(int capacity) {
		this.data = new byte[capacity];
		this.capacity = capacity;
		this.start = 0;
		this.end = 0;
	}
	// Copy constructor.
	public PacketBuffer(PacketBuffer rk) {
		this.data = new byte[rk.capacity];
		this.capacity = rk.capacity;
		this.start = rk.start;
		this.end = rk.end;
		System.arraycopy(rk.data, 0, this.data, 0, rk.capacity);
	}
	
    int getCapacity() {
		return capacity;
	}
    
    /**
     * Returns a new array holding only the window; for example, start 4 and end 10 gives 6 bytes
     * taken from index 4.
     */
    byte[] toBytes() {
    	byte[] result = new byte[end - start];
    	System.arraycopy(data, start, result, 0, result.length);
    	return result;
    }
    
    int getSize() {
    	return end - start;
    }
    
    void setRange(int start, int end) {
    	this.start = start;
    	this.end = end;
    }
}

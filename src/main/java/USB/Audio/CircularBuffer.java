/*
 * A fixed-capacity byte ring meant to be shared by a producer and a consumer thread, guarded by
 * one ReentrantLock with a notFull and a notEmpty condition. create sets the capacity and empties
 * the ring, and it must run before any transfer: after the no-argument constructor isRunning is
 * false, so write and read return at once and readNoWait returns true. Every write and read moves
 * a whole chunk or nothing. A blocked write waits on notFull and a blocked read on notEmpty, and
 * each successful transfer signals the other side. stop wakes every waiter so blocked calls return
 * without copying.
 */
package USB.Audio;

import java.util.Arrays;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 环形字节缓冲区，数据不足或空间不足时读写会阻塞等待
 */
public class CircularBuffer {

    /**
     * Live bytes occupy count slots starting at readIndex and wrapping past the end, so writeIndex
     * always equals (readIndex + count) % size.
     */
    private byte[] buffer;

    private int size;
    /**
     * Bytes currently held, from 0 to size; free space is size - count.
     */
    private int count;
    private int readIndex, writeIndex;

    /**
     * Created once and kept across later create calls, so threads already waiting on its
     * conditions stay on the same objects.
     */
    private Lock lock;
    private Condition notEmpty;
    private Condition notFull;

    /**
     * While false, write and read return without waiting, and readNoWait returns true with the
     * array untouched.
     */
    private boolean isRunning=false;

    public CircularBuffer() {

    }

    public CircularBuffer(int size) {
        create(size);
    }

    /**
     * Reuses the array when the length already matches and reallocates otherwise, and always
     * resets both indices and count, so any buffered data is discarded.
     */
    public void create(int size) {
        this.size=size;

        if(buffer==null || buffer.length!=size) {
            buffer=new byte[size];
        }

        readIndex=0;
        writeIndex=0;
        count=0;

        if(lock==null) {
            lock=new ReentrantLock();
            notFull=lock.newCondition();
            notEmpty=lock.newCondition();
        }

        isRunning=true;
    }

    public void stop() {
        if(! isRunning) {
            return;
        }

        // Cleared before locking so woken waiters see false when they recheck and leave their
        // loops; exceptions from locking or signalling are swallowed.
        isRunning=false;

        try {
            if(lock==null) {
                return;
            }

            lock.lock();
            try {
                if(notFull!=null) {
                    notFull.signalAll();
                }

                if(notEmpty!=null) {
                    notEmpty.signalAll();
                }
            } finally {
                lock.unlock();
            }
        } catch(Exception e) {

        }
    }

    /**
     * Leaves size 0 and no array; create must be called again before the buffer is usable.
     */
    public void release() {
        stop();

        buffer=null;
        size=0;
        readIndex=0;
        writeIndex=0;
        count=0;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public void fill(byte value) {
        Arrays.fill(buffer, value);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getCount() {
        return count;
    }

    public int getRemainingCapacity() {
        return (size - count);
    }

    /**
     * Blocks until the whole array fits; an array longer than size can never fit and waits until
     * stop. Wrap example with size 8, writeIndex 6 and 5 bytes: remaining is 2, so 2 bytes go to
     * slots 6 and 7 and 3 to slots 0 to 2, and writeIndex becomes (6 + 5) % 8 = 3.
     */
    public void write(byte[] data) throws Exception {
        if(! isRunning) {
            return;
        }

        lock.lock();

        try {
            while(true) {
                if(data.length<=(size-count)) {
                    int remaining=size-writeIndex;

                    int copyLength=data.length;

                    if(copyLength<=remaining) {
                        System.arraycopy(data, 0, buffer, writeIndex, copyLength);
                    } else {
                        System.arraycopy(data, 0, buffer, writeIndex, remaining);
                        int leftLength = copyLength - remaining;
                        System.arraycopy(data, remaining, buffer, 0, leftLength);
                    }

                    writeIndex=(writeIndex + data.length) % size;
                    count+=data.length;

                    // Wakes one reader waiting for enough data.
                    notEmpty.signal();

                    break;
                }

                // The loop rechecks free space after each wakeup, so a wakeup without enough room
                // just waits again.
                if(isRunning) {
                    notFull.await();
                }
                if(! isRunning) {
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same logic as write(byte[]), but takes sizeInBytes bytes starting at offsetInBytes in data.
     */
    public void write(byte[] data, int offsetInBytes, int sizeInBytes) throws Exception {
        if(! isRunning) {
            return;
        }

        lock.lock();

        try {
            while(true) {
                if(sizeInBytes<=(size-count)) {
                    int remaining=size-writeIndex;

                    int copyLength=sizeInBytes;

                    if(copyLength<=remaining) {
                        System.arraycopy(data, offsetInBytes, buffer, writeIndex, copyLength);
                    } else {
                        System.arraycopy(data, offsetInBytes, buffer, writeIndex, remaining);
                        int leftLength = copyLength - remaining;
                        System.arraycopy(data, offsetInBytes + remaining, buffer, 0, leftLength);
                    }

                    writeIndex=(writeIndex + sizeInBytes) % size;
                    count+=sizeInBytes;

                    notEmpty.signal();

                    break;
                }

                if(isRunning) {
                    notFull.await();
                }
                if(! isRunning) {
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Blocks until at least data.length bytes are held and always fills the whole array. Example
     * with size 8, readIndex 7, count 4 and a 3-byte array: remaining is 1, so slot 7 is copied,
     * then slots 0 and 1, and readIndex becomes (7 + 3) % 8 = 2.
     */
    public void read(byte[] data) throws Exception {
        if(! isRunning) {
            return;
        }

        lock.lock();

        try {
            while(true) {
                if(data.length<=count) {
                    int remaining=size-readIndex;

                    int copyLength=data.length;

                    if(copyLength<=remaining) {
                        System.arraycopy(buffer, readIndex, data, 0, copyLength);
                    } else {
                        System.arraycopy(buffer, readIndex, data, 0, remaining);
                        int leftLength = copyLength - remaining;
                        System.arraycopy(buffer, 0, data, remaining, leftLength);
                    }

                    readIndex=(readIndex + data.length) % size;

                    count-=data.length;

                    // Wakes one writer waiting for room.
                    notFull.signal();

                    break;
                }

                if(isRunning) {
                    notEmpty.await();
                }

                if(! isRunning) {
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean readNoWait(byte[] data) throws Exception {
        return readNoWait(data, data.length);
    }

    /**
     * Never waits: when fewer than data.length bytes are held it returns false and changes
     * nothing. Availability is judged by data.length, while the number of bytes copied and
     * consumed is dataLength.
     */
    public boolean readNoWait(byte[] data, int dataLength) throws Exception {
        if(! isRunning) {
            return true;
        }

        lock.lock();

        try {
            if(data.length>count) {
                return false;
            }

            int remaining=size-readIndex;

            int copyLength=dataLength;

            if(copyLength<=remaining) {
                System.arraycopy(buffer, readIndex, data, 0, copyLength);
            } else {
                System.arraycopy(buffer, readIndex, data, 0, remaining);
                int leftLength = copyLength - remaining;
                System.arraycopy(buffer, 0, data, remaining, leftLength);
            }

            readIndex=(readIndex + dataLength) % size;

            count-=dataLength;

            notFull.signal();
        } finally {
            lock.unlock();
        }

        return true;
    }
}

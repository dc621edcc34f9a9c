package Util.IO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile {

	public static final int DEFAULT_BUFFER_SIZE = 65536;

	/**
	 * 表示以只读(read)访问方式来访问文件
	 */
	public static final String MODE_ONLY_READ = "r";

	/**
	 * 表示以只写(write)访问方式来访问文件. RandomAccessFile has no write-only mode, so the file is
	 * opened for reading and writing.
	 */
	public static final String MODE_ONLY_WRITE = "rw";

	/**
	 * 表示以读写(read and write)访问方式来访问文件
	 */
	public static final String MODE_READ_AND_WRITE = "rw";

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用默认的缓冲区大小, 以只读的访问方式来访问文件， 默认不支持文件的写操作。
	 * 
	 * @param name
	 *            指定的文件名
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(String name) throws IOException, FileNotFoundException {
		this(name, MODE_ONLY_READ, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用默认的缓冲区大小, 以只读的访问方式来访问文件， 默认不支持文件的写操作。
	 * 
	 * @param file
	 *            指定的文件对象
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(File file) throws IOException, FileNotFoundException {
		this(file, MODE_ONLY_READ, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用指定的缓冲区大小， 以只读的访问方式来访问文件，默认不支持文件的写操作
	 * 
	 * @param name
	 *            指定的文件名
	 * @param bufferSize
	 *            指定的缓冲区大小，单位为字节
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(String name, int bufferSize) throws IOException, FileNotFoundException {
		this(name, MODE_ONLY_READ, bufferSize);
	}

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用指定的缓冲区大小, 以只读的访问方式来访问文件， 默认不支持文件的写操作。
	 * 
	 * @param file
	 *            指定的文件对象
	 * @param bufferSize
	 *            指定的缓冲区大小，单位为字节
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(File file, int bufferSize) throws IOException, FileNotFoundException {
		this(file, MODE_ONLY_READ, bufferSize);
	}

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用默认的缓冲区大小， 以指定的访问方式来访问文件，该方法支持文件的写操作。
	 * 
	 * @param name
	 *            指定的文件名
	 * @param mode
	 *            指定的文件访问方式 {@link BufferedRandomAccessFile#MODE_ONLY_READ}
	 *            只读的访问方式, {@link BufferedRandomAccessFile#MODE_ONLY_WRITE} 只写的访问方式,
	 *            {@link BufferedRandomAccessFile#MODE_READ_AND_WRITE} 读和写的访问方式
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(String name, String mode) throws IOException, FileNotFoundException {
		this(name, mode, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用默认的缓冲区大小， 以指定的访问方式来访问文件，该方法支持文件的写操作。
	 * 
	 * @param file
	 *            指定的文件对象
	 * @param mode
	 *            指定的文件访问方式 {@link BufferedRandomAccessFile#MODE_ONLY_READ}
	 *            只读的访问方式, {@link BufferedRandomAccessFile#MODE_ONLY_WRITE} 只写的访问方式,
	 *            {@link BufferedRandomAccessFile#MODE_READ_AND_WRITE} 读和写的访问方式
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(File file, String mode) throws IOException, FileNotFoundException {
		this(file, mode, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用指定的缓冲区大小， 以指定的访问方式来访问文件，该方法支持文件的写操作。
	 * 
	 * @param name
	 *            指定的文件名
	 * @param mode
	 *            指定的文件访问方式 {@link BufferedRandomAccessFile#MODE_ONLY_READ}
	 *            只读的访问方式, {@link BufferedRandomAccessFile#MODE_ONLY_WRITE} 只写的访问方式,
	 *            {@link BufferedRandomAccessFile#MODE_READ_AND_WRITE} 读和写的访问方式
	 * @param bufferSize
	 *            指定的缓冲区大小，单位为字节
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(String name, String mode, int bufferSize) throws IOException, FileNotFoundException {
		// A null name is passed on as a null File and left for RandomAccessFile to reject.
		this(name != null ? new File(name) : null, mode, bufferSize);
	}

	/**
	 * 创建一个 {@link BufferedRandomAccessFile} 对象。使用指定的缓冲区大小， 以指定的访问方式来访问文件，该方法支持文件的写操作。
	 * 
	 * @param file
	 *            指定的文件对象
	 * @param mode
	 *            指定的文件访问方式 {@link BufferedRandomAccessFile#MODE_ONLY_READ}
	 *            只读的访问方式, {@link BufferedRandomAccessFile#MODE_ONLY_WRITE} 只写的访问方式,
	 *            {@link BufferedRandomAccessFile#MODE_READ_AND_WRITE} 读和写的访问方式
	 * @param bufferSize
	 *            指定的缓冲区大小，单位为字节
	 * @throws IOException
	 *             当发生I/O错误时抛出
	 * @throws FileNotFoundException
	 *             当文件不存在时抛出， 或者它是一个目录却不存在，而不是一个普通文件；也或者不能以只读的方式打开它；
	 */
	public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws IOException, FileNotFoundException {
		init(file, mode, bufferSize);
	}

	private RandomAccessFile randomAccessFile;
	private File file;

	/**
	 * 文件当前大小，初始值是由java.io.RandomAccessFile#length()给出。 对其进行写操作后，它将会改变。 当读文件时，它不会改变
	 */
	private long fileLength;

	/**
	 * 缓冲区起始位置在文件中的偏移
	 */
	private long beginPositionOfBufferInFile;

	/**
	 * 相对于beginPositionOfBufferInFile来说，下一个读取或写入的字节。 即, 0 <= positionOfBuffer <= bufferSize
	 */
	private int positionOfBuffer;

	/**
	 * 缓冲区中有效字节数，初始值为0。 填充缓冲区或写入缓冲区时，它将会改变
	 */
	private int countOfBuffer;

	/**
	 * 内部缓冲区大小
	 */
	private int bufferSize;

	/**
	 * 标记缓冲区是否已经更新
	 */
	private boolean bufferDirty;

	/**
	 * 标记当前缓冲区是否需要更新
	 */
	private boolean needFillBuffer;

	/**
	 * 缓冲区直接与文件关联
	 */
	private byte[] buffer;

	private void init(File file, String mode, int bufferSize) throws IOException {
		// Zero is accepted, giving a buffer that holds nothing.
		if (bufferSize < 0) {
			throw new IllegalArgumentException("Buffer size = " + bufferSize);
		}
		this.bufferSize = bufferSize;
		this.buffer = new byte[bufferSize];

		this.file = file;
		this.randomAccessFile = new RandomAccessFile(file, mode);
		this.fileLength = randomAccessFile.length();

		// The window starts at the file's own pointer, so getFilePointer agrees with the file
		// right after opening.
		long position = randomAccessFile.getFilePointer();
		this.beginPositionOfBufferInFile = position;
		this.positionOfBuffer = 0;
		this.countOfBuffer = 0;
		
		bufferDirty = false;
		needFillBuffer = false;
	}

	/**
	 * 获取RandomAccessFile，当文件已经关闭时，抛出IOException异常
	 * 
	 * @return
	 * @throws IOException
	 */
	private RandomAccessFile getRandomAccessFileIfOpen() throws IOException {
		RandomAccessFile rafile = randomAccessFile;
		if (rafile == null) {
			throw new IOException("Stream closed");
		}
		return rafile;
	}

	/**
	 * 获取字节缓冲区，当文件已经关闭时，抛出IOException异常
	 * 
	 * @return
	 * @throws IOException
	 */
	private byte[] getBufferIfOpen() throws IOException {
		byte[] buff = buffer;
		if (buff == null) {
			throw new IOException("Stream closed");
		}
		return buff;
	}

	/**
	 * 返回此文件在每次更新的字节数
	 **/
	public int bufferSize() {
		return bufferSize;
	}

	/**
	 * 返回此文件的长度。
	 */
	public long length() {
		return fileLength;
	}

	/**
	 * 返回此文件中可读字节数
	 *
	 * @return fileLength - (beginPositionOfBufferInFile + positionOfBuffer)
	 */
	public long available() {
		// Measured from the logical pointer, buffered writes included. For example, fileLength 100
		// and pointer 40 gives 60.
		return (fileLength - (beginPositionOfBufferInFile + positionOfBuffer));
	}

	/**
	 * 返回此文件的当前偏移量
	 */
	public synchronized long getFilePointer() {
		// This includes unflushed buffered bytes, so it can differ from the RandomAccessFile
		// pointer.
		return beginPositionOfBufferInFile + positionOfBuffer;
	}

	/**
	 * 根据newLength重置此文件的长度，即文件截短 (truncates) 此文件或使此文件具有指定长度。
	 */
	public synchronized void setLength(long newLength) throws IOException {
		RandomAccessFile rafile = getRandomAccessFileIfOpen();
		flushBuffer();
		beginPositionOfBufferInFile += positionOfBuffer;
		positionOfBuffer = 0;
		countOfBuffer = 0;
		rafile.setLength(newLength);
		// The length is re-read from the file rather than set to newLength, so the cached value
		// follows the file.
		fileLength = rafile.length();
	}

	/**
	 * 设置此文件的偏移量，即读取或写入指针的位置。 使用flushbuffer和fillBuffer，如果必要，移动缓冲区到新的pos
	 * 
	 */
	public synchronized void seek(long position) throws IOException {
		// A target inside the valid bytes [begin, begin + countOfBuffer) only moves the index,
		// with no I/O.
		if ((position >= beginPositionOfBufferInFile) && (position < beginPositionOfBufferInFile + countOfBuffer)) {
			// seeking in buffer
			positionOfBuffer = (int) (position - beginPositionOfBufferInFile);
		} else {
			// seeking outside of current buffer -- flush it and read in new
			// buffer
			flushBuffer();
			// A position from zero up to below fileLength refills from there. Exactly fileLength
			// gives an empty window at EOF. A negative position or one past the end changes
			// nothing beyond the flush.
			if ((position >= 0) && (position < fileLength) && (fileLength != 0)) {
				// Seek in file
				fillBuffer(position);
			} else if ((position == 0) && (fileLength == 0) || (position == fileLength)) {
				// Seek at EOF
				beginPositionOfBufferInFile = position;
				this.positionOfBuffer = 0;
				this.countOfBuffer = 0;
			}
		}

	}

	/**
	 * 填充字节缓冲区，使用此文件中的下一个字节
	 */
	private void fillBuffer() throws IOException {
		fillBuffer(beginPositionOfBufferInFile + positionOfBuffer);
	}

	/**
	 * 从新位置填充字节缓冲
	 * 
	 * @throws IOException
	 */
	private void fillBuffer(long newPosition) throws IOException {
		byte[] buff = getBufferIfOpen();

		positionOfBuffer = 0;
		beginPositionOfBufferInFile = newPosition;
		RandomAccessFile rafile = getRandomAccessFileIfOpen();
		rafile.seek(beginPositionOfBufferInFile);
		// RandomAccessFile.read returns -1 at EOF, so the count is clamped to 0 below.
		int readByteSize = rafile.read(buff, 0, bufferSize);
		if (readByteSize > 0) {
			countOfBuffer = readByteSize;
		} else {
			countOfBuffer = 0;
		}

		// This drops the dirty flag without writing, so pending writes must be flushed before a
		// refill, as seek does.
		bufferDirty = false;
	}

	/**
	 * 从该文件读取一个字节的数据
	 *
	 * @return 读取的字节 (0-255)，到达文件末尾时返回 -1
	 */
	public synchronized int read() throws IOException {
		// check current buffer to see if our byte is buffered
		if (positionOfBuffer >= countOfBuffer) {
			// reached end of buffer. Fillbuf
			flushBuffer();
			fillBuffer();
			if (positionOfBuffer >= countOfBuffer) {
				return -1; // nope, this is EOF
			}
		}
		// gets the byte from current buffer.
		return (getBufferIfOpen()[positionOfBuffer++] & 0xFF);
	}

	private int _read(byte[] b, int offset, int length) throws IOException {
		int readSize = countOfBuffer - positionOfBuffer;
		if (readSize <= 0) {
			flushBuffer();
			fillBuffer(); // reached end of buffer. Fillbuf
			readSize = countOfBuffer - positionOfBuffer;
			if (readSize <= 0) {
				return -1;
			}
		}
		// Only what is left in the current window is copied; the caller loops for the rest.
		if (readSize < length) { // do not read past end of buffer
			length = readSize;
		}
		System.arraycopy(getBufferIfOpen(), positionOfBuffer, b, offset, length);
		positionOfBuffer += length;
		return length;
	}

	/**
	 * 从文件的当前位置读取 length 位字节，并将它们存储在指定的字节数组中
	 */
	public synchronized int read(byte[] b, int offset, int length) throws IOException {
		// Any negative operand sets the sign bit of the OR, so this one test rejects a negative
		// offset or length, an overflowing offset + length, and a range past the array end. For
		// example, offset 2 and length 5 with b.length 6 gives 6 - 7 = -1, which throws.
		if ((offset | length | offset + length | (b.length - (offset + length))) < 0) {
			throw new IndexOutOfBoundsException();
		} else if (length == 0) {
			return 0;
		}
		int n = 0;
		while (true) {
			int readSize = _read(b, offset + n, length - n);
			if (readSize <= 0) {
				// -1 reaches the caller only when no byte at all was read.
				return (n == 0) ? readSize : n;
			}
			n += readSize;
			// Stopping once nothing is left in the file avoids another fill after a short final
			// read.
			if ((n >= length) || ((getRandomAccessFileIfOpen() != null) && this.available() <= 0)) {
				return n;
			}
		}
	}

	/**
	 * 从文件的当前位置读取 b.length 字节，并将它们存储在指定的字节数组中。
	 */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	private void flushBuffer() throws IOException {
		flushBuffer(beginPositionOfBufferInFile);
	}

	/**
	 * The bytes up to the larger of positionOfBuffer and countOfBuffer are written. The window then
	 * restarts, empty, at the logical pointer: with begin 100, positionOfBuffer 10 and countOfBuffer
	 * 10, bytes 100..109 are written and begin becomes 110.
	 */
	private void flushBuffer(long newPosition) throws IOException {
		if (bufferDirty) {
			byte[] buff = getBufferIfOpen();
			int writeLength = Math.max(positionOfBuffer, countOfBuffer);
			RandomAccessFile rafile = getRandomAccessFileIfOpen();
			rafile.seek(newPosition);
			rafile.write(buff, 0, writeLength);
			beginPositionOfBufferInFile = newPosition + positionOfBuffer;
			positionOfBuffer = 0;
			countOfBuffer = 0;
			bufferDirty = false;
		}
	}

	/**
	 * Writes the specified byte to this file. The write begins at the current file pointer.
	 * 
	 * @param b
	 *            the byte to be written.
	 */
	public synchronized void write(int b) throws IOException {
		bufferDirty = true;
		if (positionOfBuffer >= bufferSize) {
			flushBuffer();
			// Still full after a flush only with a zero buffer size; the byte is then dropped.
			if (positionOfBuffer >= bufferSize) {
				return; // you can't write more bytes
			}
		}
		bufferDirty = true;
		getBufferIfOpen()[positionOfBuffer++] = (byte) (b & 0xFF);
		if (positionOfBuffer > countOfBuffer) {
			countOfBuffer = positionOfBuffer;
		}
		// The cached length grows as soon as a byte lands past it, before anything reaches the
		// disk. Writing at pointer 100 of a 100-byte file makes it 101.
		long newPos = beginPositionOfBufferInFile + positionOfBuffer;
		if (newPos > fileLength) {
			fileLength = newPos;
		}
	}

	/**
	 * 将 b 写入字节缓冲区
	 */
	private int _write(byte[] b, int offset, int length) throws IOException {
		bufferDirty = true;
		int writeSize = bufferSize - positionOfBuffer;
		if (writeSize <= 0) {
			flushBuffer(); // reached end of buffer -- flush it
			writeSize = bufferSize - positionOfBuffer;
			if (writeSize <= 0) {
				return -1;
			}
		}
		if (writeSize < length) { // see how much room we have left
			length = writeSize;
		}
		bufferDirty = true;
		System.arraycopy(b, offset, getBufferIfOpen(), positionOfBuffer, length);
		positionOfBuffer += length;
		if (positionOfBuffer > countOfBuffer) {
			countOfBuffer = positionOfBuffer;
		}
		return length;
	}

	/**
	 * 将该文件写入 len 个来自 byte 数组的起始位于偏移量 off 处的字节。写入到文件的字节将从文件的当前位置开始
	 */
	public synchronized void write(byte[] b, int offset, int length) throws IOException {
		if ((offset | length | offset + length | (b.length - (offset + length))) < 0) {
			throw new IndexOutOfBoundsException();
		} else if (length == 0) {
			return;
		}
		// The end position is taken before the loop because each flush moves
		// beginPositionOfBufferInFile and resets positionOfBuffer.
		long newPos = beginPositionOfBufferInFile + positionOfBuffer + length;
		int n = 0;
		for (;;) {
			int writeSize = _write(b, offset + n, length - n);
			// With no room even after a flush, which happens only with a zero buffer size, this
			// returns early and leaves fileLength unchanged.
			if (writeSize <= 0) {
				return;
			}
			n += writeSize;
			if (n >= length) {
				break;
			}
		}
		if (newPos > fileLength) {
			fileLength = newPos;
		}
	}

	/**
	 * 从 byte 数组开始，将 b.length 个字节写入此文件，并从此文件的当前位置开始写入
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * 如果其参数为正，那么试图跳过并丢弃输入到的该数量的字节数。它不等待新输入， 所以在所有超出当前文件末尾的字节将会被忽略。返回实际
	 * 跳过的字节数，它可以不同于所请求的值。返回值不会是负的。
	 */
	public int skipBytes(int numberOfBytes) throws IOException {
		return skip(numberOfBytes);
	}

	/**
	 * Skips up to the given amount of bytes.
	 * 
	 * @param numberOfBytes
	 *            the maximum number of bytes to skip.
	 * @return the actual number of bytes skipped.
	 */
	public long skip(long numberOfBytes) throws IOException {
		// Called only to throw "Stream closed" after close.
		getBufferIfOpen();
		if (numberOfBytes <= 0) {
			return 0;
		} else {
			long oldPosition = getFilePointer();
			long fileLen = length();
			long newPosition = oldPosition + numberOfBytes;
			// Skips are clamped to the end: with pointer 90 and length 100, skipping 30 seeks to
			// 100 and returns 10.
			if (newPosition > fileLen) {
				newPosition = fileLen;
			}
			seek(newPosition);
			return newPosition - oldPosition;
		}
	}

	/**
	 * Skips up to the given amount of bytes.
	 * 
	 * @param numberOfBytes
	 *            the maximum number of bytes to skip.
	 * @return the actual number of bytes skipped.
	 */
	public int skip(int numberOfBytes) throws IOException {
		// The cast cannot overflow, since the result never exceeds the int that was asked for.
		return (int) skip((long) numberOfBytes);
	}

	/**
	 * 刷新缓冲区
	 * 
	 * @throws IOException
	 */
	public void flush() throws IOException {
		flushBuffer();
	}

	/**
	 * 清理资源。如果文件有修改过将会刷新到磁盘上
	 * 
	 * @throws IOException
	 */
	public void clear() throws IOException {
		// flushBuffer checks this flag too, so the test here only saves a call.
		if (bufferDirty) {
			flushBuffer();
		}
	}

	/**
	 * 关闭此 RandomAccessFile
	 */
	public void close() throws IOException {
		destroy();
	}

	/**
	 * 清理资源并关闭流
	 * 
	 */
	private void destroy() throws IOException {
		// The finally block closes the file and drops the buffer even when the flush throws. Later
		// calls that use the buffer then throw "Stream closed".
		try {
			clear();
		} finally {
			buffer = null;
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
	}

	/**
	 * 确保调用了关闭操作
	 * 
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			// destroy is run here too, so buffered writes reach the file even when close was never
			// called.
			destroy();
		} finally {
			super.finalize();
		}
	}
}

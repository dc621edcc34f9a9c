/*
 * Symmetric FIR filtering in Java. Each FIR holds half of a symmetric kernel plus a power-of-two
 * ring buffer of past samples, so indices wrap with a mask. The ring-based Process variants push
 * samples into that buffer and sum coefficient-weighted mirrored pairs, using one FIR per channel
 * for interleaved input. A separate static Process convolves a whole array with a full kernel and
 * keeps no ring state. Init or CreateFIR must run before processing.
 */
package Audio;

public class FIR {

	double[] FilterCoefficients;
	double[] Buffer;
	int BufferPosition;
	int BufferSize;
	int BufferMask;
	int HalfOrder;

	public static void Init(FIR Filter, double[] HalfCoefficients, int HalfOrder) {
		//缓冲区大小取不小于两倍半阶数的2的幂
		int Size = 1;
		while (Size < HalfOrder * 2)
			Size <<= 1;
		Filter.BufferSize = Size;
		Filter.BufferMask = Size - 1;
		Filter.BufferPosition = 0;
		Filter.Buffer = new double[Filter.BufferSize];
		Filter.FilterCoefficients = new double[HalfOrder];
		System.arraycopy(HalfCoefficients, 0, Filter.FilterCoefficients, 0, HalfOrder);
		// The copy is replaced by the caller's array itself, so later changes to HalfCoefficients
		// affect filtering.
		Filter.FilterCoefficients = HalfCoefficients;
		Filter.HalfOrder = HalfOrder;
	}

	public static FIR CreateFIR(int HalfOrder, double[] HalfCoefficients) {
		FIR Filter = new FIR();
		Init(Filter, HalfCoefficients, HalfOrder);
		return Filter;
	}

	/**
	 * Always returns 0. The arrays are dropped, so the filter must be initialized again before
	 * further use.
	 */
	public static int FIRDestory(FIR Filter) {
		if (Filter != null) {
			Filter.Buffer = null;
			Filter.FilterCoefficients = null;
		}
		return 0;
	}

	public static int Process(FIR Filter, double[] InputData, int InputOffest, float[] OutputData, int OutOffest, int SampleSize, int Step) {
		// A block shorter than one step returns -1 and consumes nothing.
		if (SampleSize < Step)
			return -1;
		int FIRHalfOrderSize = Filter.HalfOrder * 2;
		for (int I = 0; I < SampleSize; I += Step) {
			for (int j = 0; j < Step; j++) {
				// These writes are not masked, so BufferPosition plus Step must stay within
				// BufferSize.
				Filter.Buffer[Filter.BufferPosition + j] = InputData[InputOffest++];
			}
			Filter.BufferPosition += Step;
			Filter.BufferPosition = (Filter.BufferPosition) & (Filter.BufferMask);//环形缓冲区
			double Accumulation = 0;
			int PlayPoint = (Filter.BufferPosition) & Filter.BufferMask;
			//对称系数：前后两个样本相加后与同一系数相乘
			for (int j = 0; j < Filter.HalfOrder; j++) {
				// Coefficient j multiplies the sum of the samples j slots and 2*HalfOrder-1-j
				// slots past the write position, which halves the multiplications for a symmetric
				// kernel.
				Accumulation += Filter.FilterCoefficients[j] * (Filter.Buffer[(Filter.BufferMask) & (PlayPoint + j)] + Filter.Buffer[(Filter.BufferMask) & (Filter.BufferPosition + FIRHalfOrderSize - j - 1)]);
			}
			OutputData[OutOffest++] = (float) (Accumulation);
		}
		return 0;
	}

	/**
	 * Channel c reads every (ChannelNum*Step)-th float starting at c and writes that sample Step
	 * times. It emits one output per step, placed ChannelNum floats apart.
	 */
	public static int Process_(int ChannelNum, FIR[] FIRS, float[] InputData, float[] OutputData, int SampleSize, int Step) {
		if (SampleSize < Step)
			return -1;
		int InputChannelPositionStep = ChannelNum * Step;
		for (int ChannelCount = 0; ChannelCount < ChannelNum; ChannelCount++) {
			FIR Filter = FIRS[ChannelCount];
			int FIRHalfOrderSize = Filter.HalfOrder * 2;

			int InputChannelPosition = 0, OutputChannelPosition = 0;
			for (int I = 0; I < SampleSize; I += Step) {
				int InputPosition = InputChannelPosition + ChannelCount;
				InputChannelPosition += InputChannelPositionStep;
				for (int j = 0; j < Step; j++) {
					Filter.Buffer[Filter.BufferPosition + j] = InputData[InputPosition];
				}
				Filter.BufferPosition = (Filter.BufferPosition + Step) & (Filter.BufferMask);
				double Accumulation = 0;
				int PlayPoint = Filter.BufferPosition;
				// EndPoint mirrors PlayPoint, so EndPoint - j pairs with PlayPoint + j.
				int EndPoint = (Filter.BufferPosition + FIRHalfOrderSize - 1) & Filter.BufferMask;
				for (int j = 0; j < Filter.HalfOrder; j++) {
					Accumulation += Filter.FilterCoefficients[j] * (Filter.Buffer[(PlayPoint + j) & Filter.BufferMask] + Filter.Buffer[(EndPoint - j) & Filter.BufferMask]);
				}

				int OutputPosition = OutputChannelPosition + ChannelCount;
				OutputData[OutputPosition] = (float) (Accumulation);
				OutputChannelPosition += ChannelNum;
			}
		}
		return 0;
	}

	/**
	 * SampleSize counts frames per channel. Each FIR keeps its ring state between calls, so
	 * consecutive blocks of one stream need the same FIRS.
	 */
	public static void Process(int ChannelNum, int SampleSize, FIR[] FIRS, float[] InputData, float[] OutputData) {
		if (SampleSize < 1)
			return;
		int Step = 1;
		int InputChannelPositionStep = ChannelNum;//交错存储的多声道数据

		for (int ChannelCount = 0; ChannelCount < ChannelNum; ChannelCount++) {
			FIR Filter = FIRS[ChannelCount];
			int FIRHalfOrderSize = Filter.HalfOrder * 2;

			int InputChannelPosition = 0, OutputChannelPosition = 0;
			for (int I = 0; I < SampleSize; I += Step) {
				int InputPosition = InputChannelPosition + ChannelCount;
				InputChannelPosition += InputChannelPositionStep;
				Filter.Buffer[Filter.BufferPosition] = InputData[InputPosition];
				Filter.BufferPosition += Step;
				Filter.BufferPosition = (Filter.BufferPosition) & (Filter.BufferMask);
				double Accumulation = 0;
				int PlayPoint = (Filter.BufferPosition) & Filter.BufferMask;
				for (int j = 0; j < Filter.HalfOrder; j++) {
					// With Step 1 this mirror index equals BufferPosition+2*HalfOrder-1-j, the
					// same pairing as the single-channel Process.
					Accumulation += Filter.FilterCoefficients[j] * (Filter.Buffer[(PlayPoint + j) & Filter.BufferMask] + Filter.Buffer[Filter.BufferMask & (Filter.BufferPosition + FIRHalfOrderSize - Step - j)]);
				}

				int OutputPosition = OutputChannelPosition + ChannelCount;
				OutputChannelPosition += ChannelNum;
				//限制在[-1,1]范围内
				if (Accumulation < -1) {
					Accumulation = -1;
				} else if (Accumulation > 1) {
					Accumulation = 1;
				}
				OutputData[OutputPosition] = (float) (Accumulation);
			}
		}
	}

	/**
	 * Taps k and L-1-k are handled together, where L is the full kernel length rather than a half.
	 */
	public static float[] Process(float[] Input, float[] Ouput, double[] FilterCoefficients) {
		int signalLength = Input.length;
		int filterLength = FilterCoefficients.length;
		int OutputLength = Ouput.length;
		int SymmetricOffset;
		// 滤波器长度为奇数时补1
		if (filterLength % 2 != 0) {
			SymmetricOffset = 1;
		} else {
			SymmetricOffset = 0;
		}
		// y(n)=∑h(k)*x(n-k) h=滤波系数 x=输入 y=输出
		for (int n = 0; n < OutputLength; n++) {
			Ouput[n] = 0;
			// Example: L = 3 gives k in 0..1. At n = 1, the pair k = 0 needs Input[-1], so both of
			// its taps are skipped; k = 1 is the centre tap and is counted once.
			for (int k = 0; k < (filterLength + SymmetricOffset) / 2; k++) {
				int index1 = k;
				int index2 = filterLength - 1 - k;
				// 这一部分是为了避免乘以超出索引范围的样本
				if ((n - index1 ) < 0 || (n - index2 ) < 0 || (n - index1 ) >= signalLength || (n - index2 ) >= signalLength) {
					continue;// 越界
				}

				Ouput[n] += Input[n - index1 ] * FilterCoefficients[index1];
				if (index1 != index2) {
					Ouput[n] += Input[n - index2 ] * FilterCoefficients[index2];
				}
			}
		}
		return Ouput;
	}

	/**
	 * Same filtering as the frame-based Process but without clamping. Returns -1 when SampleSize
	 * is below 1 and 0 otherwise.
	 */
	public static int Process2(int ChannelNum, FIR[] FIRS, float[] InputData, float[] OutputData, int SampleSize) {
		if (SampleSize < 1)
			return -1;
		int Step = 1;
		int InputChannelPositionStep = ChannelNum;//交错存储的多声道数据
		for (int ChannelCount = 0; ChannelCount < ChannelNum; ChannelCount++) {
			FIR Filter = FIRS[ChannelCount];
			int FIRHalfOrderSize = Filter.HalfOrder * 2;

			int InputChannelPosition = 0, OutputChannelPosition = 0;
			for (int I = 0; I < SampleSize; I += Step) {
				int InputPosition = InputChannelPosition + ChannelCount;
				InputChannelPosition += InputChannelPositionStep;
				Filter.Buffer[Filter.BufferPosition] = InputData[InputPosition];
				Filter.BufferPosition += Step;
				Filter.BufferPosition = (Filter.BufferPosition) & (Filter.BufferMask);
				double Accumulation = 0;
				int PlayPoint = (Filter.BufferPosition) & Filter.BufferMask;
				for (int j = 0; j < Filter.HalfOrder; j++) {
					Accumulation += Filter.FilterCoefficients[j] * (Filter.Buffer[(PlayPoint + j) & Filter.BufferMask] + Filter.Buffer[Filter.BufferMask & (Filter.BufferPosition + FIRHalfOrderSize - Step - j)]);
				}

				int OutputPosition = OutputChannelPosition + ChannelCount;
				OutputChannelPosition += ChannelNum;
				OutputData[OutputPosition] = (float) (Accumulation);
			}
		}
		return 0;
	}

}

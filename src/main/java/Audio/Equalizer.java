/*
 * Builds an FIR equalizer from a flat list of frequency/gain/Q triples and filters interleaved
 * float audio through a filter handle from AudioDataUtils. Init computes a symmetric windowed
 * kernel and keeps only its first half, reversed by default. CreateFIR creates the handle for a
 * channel count, and Process filters each block through it. The calls must run in the order Init,
 * CreateFIR, Process. Release and ReleaseFIR free the handle and reset the state.
 */
package Audio;

import App.Alert;

public class Equalizer {

	private double[] Coefficients;
	private double Preamp;
	private int Channel;
	private final boolean Native;
	private int FrequencyResolution;
	private int FilterOrder;
	private float[] OutputFloats;
	private long NativeFIRFilter;
	private FIR[] FIRS;
	private int NumberOfBands;//频段数量
	private int SampleRate;
	public boolean EnableReversedCoefficients = true;//是否启用反转滤波器系数
	public final double[] State2FilterCoefficients;

	public Equalizer(final int SampleRate, final int FrequencyResolution) {
		Native = true;
		Preamp = 1;
		State2FilterCoefficients = new double[]{
				-1.33768885e-06, -3.48297382e-06, -5.16205946e-06, -1.69056875e-06,
				1.547370698e-05, 5.772301329e-05, 0.00013536634905, 0.00025080092604, 0.00039047665991,
				0.00051918676923, 0.00058124385617, 0.0005122819709, 0.00026221396059, -0.00017530374211,
				-0.00073703173457, -0.00128134808988, -0.00160838203424, -0.00151339001247, -0.00086495262361,
				0.00031446525259, 0.00179777272355, 0.00316403730329, 0.00388856110053, 0.00350400707295,
				0.0017932098382, -0.00105068213937, -0.00436803832934, -0.00713285331154, -0.00821685345603,
				-0.00676581108107, -0.00258088650527, 0.00363150734425, 0.01026408477035, 0.01512886777062,
				0.0160582715754, 0.01164802299008, 0.00192623920806, -0.0112844420959, -0.02448722392416,
				-0.03316480848596, -0.0328572061781, -0.02040745815192, 0.00496575740322, 0.04109805784177,
				0.08302746247746, 0.12388722932786, 0.15635873283656, 0.17432985712158};
		this.SampleRate = SampleRate;
		this.FrequencyResolution = FrequencyResolution;
		// The passed resolution is overwritten, so the order depends only on the sample rate. For
		// 44100 Hz it is (44100/2)/100 = 220.
		this.FrequencyResolution = 100;//频率分辨率固定为100
		FilterOrder = (this.SampleRate / 2) / this.FrequencyResolution;
	}

	public void Release() {
		Preamp = 1;
		Coefficients = null;
		OutputFloats = null;
		ReleaseFIR();
	}

	public void ReleaseFIR() {
		if (NativeFIRFilter != 0) {
			AudioDataUtils.ReleaseFIRFilter(NativeFIRFilter);
			NativeFIRFilter = 0;
		}
	}

	public int GetsampleRate() {
		return SampleRate;
	}

	public int GetChannel() {
		return Channel;
	}

	public void Init(double[] EQParameters) {
		// The Nyquist frequency is passed as the rate, so band frequencies are normalized to half
		// the sample rate. With FilterOrder 220 the kernel has 221 taps, and HalfSize 110 drops
		// the centre tap and the mirrored half.
		double[] SymmetricalCoefficients = Equalizer.CalculateFilterCoefficients((SampleRate / 2.0), EQParameters, FilterOrder + 0);
		int HalfSize = SymmetricalCoefficients.length / 2;//去掉后半段滤波器系数 从数组下标0开始复制
		double[] HalfCoefficients = new double[HalfSize];
		System.arraycopy(SymmetricalCoefficients, 0, HalfCoefficients, 0, HalfSize);
		// Without reversal, the first coefficient is the Hann edge tap, which is 0.
		if (EnableReversedCoefficients) {//反转滤波器系数
			double[] ReversedCoefficients = new double[HalfSize];
			for (int I = 0; I < HalfSize; I++) {
				ReversedCoefficients[I] = HalfCoefficients[HalfSize - I - 1];//从大到小顺序复制
			}
			HalfCoefficients = ReversedCoefficients;
		}
		Coefficients = HalfCoefficients;
	}

	/**
	 * Must follow Init, because Coefficients.length sizes the new filter. Any earlier handle is
	 * released first, so it is not left allocated.
	 */
	public void CreateFIR(final int ChannelNumber) {
		Channel = ChannelNumber;
		ReleaseFIR();
		NativeFIRFilter = AudioDataUtils.NewFIRFilter(ChannelNumber, Coefficients.length, Coefficients);
	}

	public float[] Process(final float[] Input) {
		if (Input == null)
			return Input;
		// The output array is reused while the input length stays the same, so the array returned
		// here is overwritten by the next call.
		if (OutputFloats == null || OutputFloats.length != Input.length) {
			OutputFloats = new float[Input.length];
		}
		//按每声道样本数交给native滤波器处理，失败时返回原始数据
		int Result = AudioDataUtils.FIRFilterProcess(NativeFIRFilter, Input.length / Channel, Input, OutputFloats);
		// A non-zero result is shown as an alert and the unfiltered input is returned.
		if (Result != 0) {
			Alert.showAlertMessageInUIThread(Result);
			return Input;
		}
		return OutputFloats;
	}

	/**
	 * @param Q 品质因数
	 * @return 倍频程带宽
	 */
	public static double CalculateQ2BW(double Q) {
		// Example: Q = sqrt(2) gives 1/(2*2) = 0.25 and sqrt(2.5^2/4 - 1) = 0.75, so log2(1 + 0.25
		// + 0.75) = 1 octave. Higher Q gives a narrower band.
		return Math.log((1 / (Math.pow(Q, 2) * 2)) + 1 + (Math.sqrt((Math.pow((1 / Math.pow(Q, 2)) + 2, 2) / 4) - 1))) / Math.log(2d);
	}

	//FIR Finite Impulse Response Filter 有限脉冲响应滤波器
	public static double[] CalculateFilterCoefficients(double SampleRate, double[] EQParameters, int FilterOrder) {
		if (EQParameters == null) {
			return null;
		}
		// Each triple is read as frequency, gain in dB and a third value that is passed to
		// CalculateQ2BW as Q. If the length is not divisible by 3, the trailing values are
		// ignored.
		double[] Frequencies = new double[EQParameters.length / 3];
		double[] Gains = new double[EQParameters.length / 3];
		double[] Q = new double[EQParameters.length / 3];
		for (int i = 0; i < EQParameters.length / 3; i++) {
			double Frequency = EQParameters[i * 3];
			double Gain = EQParameters[i * 3 + 1];
			double BandWidth = EQParameters[i * 3 + 2];
			Frequencies[i] = Frequency / SampleRate;
			// Example: +6 dB gives 10^0.3 ≈ 1.995.
			Gains[i] = Math.pow(10, Gain / 20);//dB转线性增益
			Q[i] = Frequency / CalculateQ2BW(BandWidth) / SampleRate;
		}
		double Accumulation = 0;
		double[] FilterCoefficients = new double[FilterOrder + 1];
		int Middle = FilterOrder / 2;
		// For an even order, indices 0..FilterOrder are all filled. For an odd order Middle rounds
		// down, and the last slot stays 0.
		for (int n = -Middle; n <= Middle; n++) {
			int FilterCoefficientsIndex = n + Middle;
			double PhaseResponse = 1;
			// Each tap starts at 1 and adds each band's gain term weighted by cos(n*Alpha). Alpha
			// grows with the distance between |n|/FilterOrder and the band's normalized frequency.
			double Frequency = (double) Math.abs(n) / FilterOrder;
			for (int i = 0; i < Frequencies.length; i++) {
				double F = Frequencies[i];
				double G = Gains[i];
				double q = Q[i];
				double Deviation = Math.abs(Frequency - F);

				double Alpha = 2 * Math.PI * Deviation;
				double H = G / (Alpha * q + 1 - 2 * (Alpha * Alpha));
				double GainFactor = Math.cos(n * Alpha);
				PhaseResponse += GainFactor * (H);
			}
			//Hann窗
			double Window = 0.5 * (1.0 - Math.cos(2.0 * Math.PI * (FilterCoefficientsIndex / ((double) FilterOrder))));
			double FilterCoefficient = Window * PhaseResponse;//窗口化

			FilterCoefficients[FilterCoefficientsIndex] = FilterCoefficient;
			Accumulation += FilterCoefficient;
		}
		//归一化
		Accumulation /= 1.9999992d;
		for (int n = -Middle; n <= Middle; n++) {
			FilterCoefficients[n + Middle] /= Accumulation;
		}
		return FilterCoefficients;
	}

	/**
	 * Overlays one Hann-windowed, sinc-shaped response per band and keeps, at each tap, the value
	 * of greatest magnitude. EQParameters must be non-null and is read as the same triples.
	 */
	public static double[] GenerateFilterCoefficients(double SampleRate, double[] EQParameters, int FilterLength) {
		double[] Frequencies = new double[EQParameters.length / 3];
		double[] Gains = new double[EQParameters.length / 3];
		double[] Q = new double[EQParameters.length / 3];
		for (int i = 0; i < EQParameters.length / 3; i++) {
			double Frequency = EQParameters[i * 3];
			double Gain = EQParameters[i * 3 + 1];
			double BandWidth = EQParameters[i * 3 + 2];
			Frequencies[i] = Frequency / SampleRate;
			Gains[i] = Math.pow(10, Gain / 20);
			Q[i] = Frequency / CalculateQ2BW(BandWidth) / SampleRate;
		}
		double[] FilterCoefficients = new double[FilterLength];
		int MiddleIndex = FilterLength / 2;
		for (int i = 0; i < Frequencies.length; i++) {
			double CenterFrequency = Frequencies[i];
			double Gain = Gains[i];
			double QFactor = Q[i];
			double Omega = 2 * Math.PI * CenterFrequency;
			// Alpha scales with the band gain at every tap. The centre tap uses 1+Alpha*A because
			// the sine ratio is undefined at II = 0.
			double Alpha = Math.sin(Omega) / (2 * QFactor);
			double A = Gain;
			for (int N = 0; N < FilterLength; N++) {
				if (N == MiddleIndex) {
					// 中心点
					double Window = 0.5 * (1.0 - Math.cos(2.0 * Math.PI * (N / ((double) FilterLength))));
					double Sample = Window * (1 + Alpha * A);
					if (Math.abs(Sample) > Math.abs(FilterCoefficients[N])) {
						FilterCoefficients[N] = Sample;
					}
				} else {
					double II = N - MiddleIndex;
					double Numerator = Math.sin(Omega * II);
					double Denominator = Math.PI * (II);
					double Window = 0.5 * (1.0 - Math.cos(2.0 * Math.PI * (N / ((double) FilterLength))));
					double Sample = Numerator / Denominator * Alpha * A * Window;
					//各频段取绝对值最大的系数
					if (Math.abs(Sample) > Math.abs(FilterCoefficients[N])) {
						FilterCoefficients[N] = Sample;
					}
				}
			}
		}
		return FilterCoefficients;
	}

}

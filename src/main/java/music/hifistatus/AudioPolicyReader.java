/*
 * Parses a brace-nested audio policy configuration, read from a file path or from text in memory,
 * into AudioConfigurationDescription objects kept in a map keyed by configuration name. Both
 * constructors pass lines in order to ReadAudioPolicyLine. That method keeps the brace depth, the
 * outputs/inputs side and the pending name and values in fields across calls, so one instance
 * parses one whole input during construction. Inside output sections it recognises a configuration
 * name and uses EqualsObject, SearchNextNonSpace and GetStringNonQuotationMarksInCharArray to
 * collect the '|'-separated values of sampling_rates, channel_masks, formats, devices and flags.
 * It files them under the name at the next closing brace, and callers then read the map or the
 * text summary from GetAudioConfigInformation.
 */
package music.hifistatus;

import App.Alert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class AudioPolicyReader{
	//载入音频配置开始标记
	static final String String_AUDIO_HW_MODULES = "audio_hw_modules";
	//音频中Usb音频模块
	private final static int USB = 0;
	//音频中a2dp音频模块
	private final static int A2DP = 0;
	//音频中RSubmix音频模块
	private final static int RSubmix = 0;
	//音频中primary音频模块
	private final static int Primary = 0;
	//音频类型
	static final String usb_String = "usb";
	static final String a2dp_String = "a2dp";
	static final String r_submix_String = "r_submix";
	
	/**
	 * Filled only on closing braces; put replaces an existing entry, so a name that appears in
	 * several modules keeps the values of its last block.
	 */
	private HashMap<String,AudioConfigurationDescription> AudioConfigurationDescriptionList = new HashMap<>();
	
	private final char[] AUDIO_HW_MODULES_TAG = String_AUDIO_HW_MODULES.toCharArray();
	//是否为输出设备配置或输入配置，true为输出
	static final String String_OUTPUTS = "outputs";
	static final String String_INPUTS = "inputs";
	private final char[] OUTPUTS_TAG = "outputs".toCharArray();
	private final char[] INPUTS_TAG = "inputs".toCharArray();
	//采样率
	private final char[] SAMPLING_RATES_TAG = "sampling_rates".toCharArray();
	//声道数
	private final char[] CHANNEL_MASKS_TAG = "channel_masks".toCharArray();
	//位深度
	private final char[] FORMATS_TAG = "formats".toCharArray();
	//设备名称
	private final char[] DEVICES_TAG = "devices".toCharArray();
	//配置文件标志列表
	private final char[] FLAGS_TAG = "flags".toCharArray();
	//动态值，多用于采样率配置
	static final String String_DYNAMIC = "dynamic";
	private final char[] DYNAMIC_TAG = String_DYNAMIC.toCharArray();
	//以下为输出设备类型列表
	//primary设备，默认设备
	static final String Type_primary = "primary";
	/**
	 * The primary tag is tested both as a module name at depth 1 and as an output configuration
	 * name at depths below 4.
	 */
	private final char[] primary = Type_primary.toCharArray();
	//raw输出设备
	static final String Type_raw = "raw";
	private final char[] raw = Type_raw.toCharArray();
	//deep_buffer输出设备
	static final String Type_deep_buffer = "deep_buffer";
	private final char[] deep_buffer = Type_deep_buffer.toCharArray();
	//compress_passthrough输出设备
	static final String Type_compress_passthrough = "compress_passthrough";
	private final char[] compress_passthrough = Type_compress_passthrough.toCharArray();
	//direct_pcm输出设备
	static final String Type_direct_pcm = "direct_pcm";
	private final char[] direct_pcm = Type_direct_pcm.toCharArray();
	//direct输出设备
	private final char[] direct = "direct".toCharArray();
	//compress_offload输出设备
	static final String Type_compress_offload = "compress_offload";
	private final char[] compress_offload = Type_compress_offload.toCharArray();
	//dsd_compress_passthrough输出设备
	static final String Type_dsd_compress_passthrough = "dsd_compress_passthrough";
	private final char[] dsd_compress_passthrough = Type_dsd_compress_passthrough.toCharArray();
	//incall_music输出设备
	static final String Type_incall_music = "incall_music";
	private final char[] incall_music = Type_incall_music.toCharArray();
	//voip_rx输出设备
	static final String Type_voip_rx = "voip_rx";
	private final char[] voip_rx = Type_voip_rx.toCharArray();
	//surround_sound输出设备
	static final String Type_surround_sound = "surround_sound";
	private final char[] surround_sound = Type_surround_sound.toCharArray();
	//record_24输出设备
	static final String Type_record_24 = "record_24";
	private final char[] record_24 = Type_record_24.toCharArray();
	//蓝牙输出设备类型
	private final char[] a2dp = "a2dp".toCharArray();
	//usb输出设备类型
	private final char[] usb = "usb".toCharArray();
	//usb accessory
	static final String Type_usb_accessory = "usb_accessory";
	private final char[] usb_accessory = Type_usb_accessory.toCharArray();
    //RemoteSubmix输出设备类型
	private final char[] r_submix = "r_submix".toCharArray();
	//RemoteSubmix设备
	static final String Type_submix = "submix";
	private final char[] submix = Type_submix.toCharArray();
	//以下为上面类型的数组
	
	private final char[][] ConfigurationNameArray = new char[][]{
		raw,deep_buffer,compress_passthrough,direct_pcm,direct,compress_offload,dsd_compress_passthrough,
		incall_music,voip_rx
	};
	 
	//当前读取的配置名称
	private String ConfigurationName;
	/**
	 * Most recently stored entry; each store creates a fresh object, so earlier map values are not
	 * shared with it.
	 */
	private AudioConfigurationDescription ConfigurationReading;
	//当前配置是否为输出配置
	private boolean IsOutput = false;
	private int[] SamplingRatesInt;
	/**
	 * Values of the block being read; each stays null until its keyword is seen and is reset to
	 * null once the block is stored.
	 */
	private String[] SamplingRates,ChannelMasks,Devices,Flags,Formats;
	
	/**
	 * Written by GetStringNonQuotationMarksInCharArray: TextStart is the first value character and
	 * TextEnd the exclusive end, used directly with Text.substring.
	 */
	private int TextStart = -1,TextEnd = -1;
	//文本是否用引号包住，用于区别单个字符配置如sampling_rates 8000和有引号的配置如sampling_rates "8000"
	private boolean TextHasQuotationMarks = true;
	//{}标记数量，=1可读取音频模块，=2可以判断是否为外部设备、内部设备，=3可以读取采样率等音频配置
	private int AudioConfigurationDescriptionCount = 0;
	//读取到audio_hw_modules后标记为true
	private boolean IsReadingAudioHWModules = false;
	//正在读取的音频模块类型
	private int ReadingModuleType = 0;
    
	/**
	 * Reads the file as UTF-8 line by line. Any exception, whether from opening, reading or
	 * parsing a line, is shown through Alert and ends the read, leaving the entries stored so far
	 * in the map.
	 */
	public AudioPolicyReader(String AudioPolicyPath){
		File AudioPolicyFile;
		FileInputStream FileInputStream1 = null;
		InputStreamReader InputStreamReader1 = null;
		BufferedReader BufferedReader1 = null;
		try{
			AudioPolicyFile = new File(AudioPolicyPath);
			FileInputStream1 = new FileInputStream(AudioPolicyFile);
			InputStreamReader1 = new InputStreamReader(FileInputStream1,"UTF-8");
			BufferedReader1 = new BufferedReader(InputStreamReader1);
			String line = null;
			while((line = BufferedReader1.readLine()) != null) {
				//读取配置行
				ReadAudioPolicyLine(line);
		    }
			BufferedReader1.close();
			// Nulled after a successful close so the finally block does not close the reader a
			// second time; the finally closes whatever is still referenced and ignores errors from
			// closing.
			BufferedReader1 = null;
		}catch(Exception E){
			Alert.showAlertMessage(E.toString());
		}finally{
			try{
				if(BufferedReader1 != null){
					BufferedReader1.close();
				}
				if(InputStreamReader1 != null){
					InputStreamReader1.close();
				}
				if(FileInputStream1 != null){
					FileInputStream1.close();
				}
			}catch(Exception Error){
			}
		}
	}
	
	/**
	 * Parses text already in memory; when IsText is false or the text is null or empty, the map
	 * stays empty.
	 */
	public AudioPolicyReader(String AudioPolicy,boolean IsText){
		//读取文本内容，按换行符分行读取
		if(!IsText || AudioPolicy == null){
			return;
		}
		try{
			if(AudioPolicy.length() < 1){
				return;
			}
			// \r\n is listed first so a CRLF pair counts as one break; a lone \r or \n also ends a
			// line.
			String[] TextList = AudioPolicy.split("\\r\\n|\\r|\\n");

			for(int Index = 0;Index < TextList.length;Index++){
				String Line = TextList[Index];
				//读取配置行
				ReadAudioPolicyLine(Line);
			}
		}catch(Exception E){
			// A parse exception stops the remaining lines; entries stored before it are kept.
			Alert.showAlertMessage(E.toString());
		}
	}
	
	/*
	 * 本机配置项总表
	 * */
	public HashMap<String,AudioConfigurationDescription> GetAudioConfigurationDescriptionList(){
		// Returns the field itself, not a copy, so changes made by the caller show up in this
		// reader.
		return AudioConfigurationDescriptionList;
	}
	
	/*
	 * 获取音频配置表的调试信息
	 * */
	public String GetAudioConfigInformation(){
		//说明读取失败，即配置项总数为0
		if(AudioConfigurationDescriptionList == null || AudioConfigurationDescriptionList.size() <= 0){
			// Null, not an empty string, signals that nothing was parsed.
			return null;
		}
		StringBuilder StringBuilder1 = new StringBuilder();
		StringBuilder1.append("读取到的本机配置总数：").append(AudioConfigurationDescriptionList.size()).append('\n');
		//键和值，配置名称和配置项
		for(Map.Entry<String,AudioPolicyReader.AudioConfigurationDescription> Entry1: AudioConfigurationDescriptionList.entrySet()){
			StringBuilder1.append("Configuration：").append(Entry1.getKey()).append('\n');
			//获取配置项
			AudioPolicyReader.AudioConfigurationDescription AudioConfig = Entry1.getValue();
			int[] SamplingRatesInt = AudioConfig.SamplingRatesInt;
			String[] SamplingRates = AudioConfig.SamplingRates;
			String[] ChannelMasks = AudioConfig.ChannelMasks;
			String[] Formats = AudioConfig.Formats;
			String[] Devices = AudioConfig.Devices;
			String[] Flags =  AudioConfig.Flags;
			boolean IsOutput = AudioConfig.IsOutput;
			String ConfigurationName = AudioConfig.ConfigurationName;
			
			// Each block prints the side and then the five string arrays one per line;
			// Arrays.toString writes null for a keyword the block lacked.
			StringBuilder1.append("IsOutput：").append(IsOutput);
			StringBuilder1.append('\n');
			
			//写采样率，为了还原原始数据，写String
			StringBuilder1.append("SamplingRates：").append(Arrays.toString(SamplingRates));
			StringBuilder1.append('\n');
			//声道
			StringBuilder1.append("ChannlMasks：").append(Arrays.toString(ChannelMasks));
			StringBuilder1.append('\n');

			//位深度
			StringBuilder1.append("Formats：").append(Arrays.toString(Formats));
			StringBuilder1.append('\n');
			//设备名称
			StringBuilder1.append("Devices：").append(Arrays.toString(Devices));
			StringBuilder1.append('\n');
			//配置标志列表
			StringBuilder1.append("Flags：").append(Arrays.toString(Flags));
			StringBuilder1.append('\n');

			//最下面有双换行符
			StringBuilder1.append('\n').append('\n');
		}
		return StringBuilder1.toString();
	}
	
	/*
	 * 读取音频配置文件的一行
	 */
	private void ReadAudioPolicyLine(String Text){
		// Walks the line one character at a time. Parse state lives in fields, so a block may span
		// many lines and lines must arrive in file order. Branches that skip a matched tag store
		// the target index minus one, because the loop's Index++ still runs after continue.
		int Offset;
		if(Text == null){
			return;
		}
		//字符串的char数组
		char[] TextArray = Text.toCharArray();
		//如果单行没有字符，则直接返回
		if(TextArray.length <= 0){
			return;
		}
		boolean ReadNext = false;
		for(int Index = 0;Index < TextArray.length;Index++){
			switch(TextArray[Index]){
				// A '#' anywhere, even inside a value, ends the line: the check after the switch
				// returns once ReadNext is set.
				case '#':
					//直接跳转至下一行读取
					ReadNext = true;
					break;
				// Only the space character is skipped; a tab goes to default and is tested against
				// the tags.
				case ' ':
					break;
				// Braces are counted wherever they occur, also before audio_hw_modules is found
				// and inside values.
				case '{':
					AudioConfigurationDescriptionCount++;
					break;
				
				case '}':
					// With audio_hw_modules { primary { outputs { primary { ... } } } }, the inner
					// name is matched at depth 3, before its own brace is counted. It is stored
					// when that brace closes, taking depth from 4 back to 3.
					AudioConfigurationDescriptionCount--;
					//假设读取到某个参数，把ConfigurationName记载
					if(ConfigurationName != null){
						// On a closing brace with a pending name, the current values are stored
						// under that name. The value arrays are cleared afterwards, so a block
						// that omits, say, formats stores no formats.
						ConfigurationReading = new AudioConfigurationDescription();
						//配置项名称
						ConfigurationReading.ConfigurationName = ConfigurationName;
						//是否为输出配置
						ConfigurationReading.IsOutput = IsOutput;
						//采样率
						ConfigurationReading.SamplingRatesInt = SamplingRatesInt;
						//采样率String
						ConfigurationReading.SamplingRates = SamplingRates;
						//声道数
						ConfigurationReading.ChannelMasks = ChannelMasks;
						//位深度
						ConfigurationReading.Formats = Formats;
						//设备名称
						ConfigurationReading.Devices = Devices;
						//标志
						ConfigurationReading.Flags = Flags;
						//放入总表中
						AudioConfigurationDescriptionList.put(ConfigurationName,ConfigurationReading);
						SamplingRates = ChannelMasks = Formats = Devices = Flags = null;
						SamplingRatesInt = null;
					}
					// The name is cleared on every closing brace, so values read after the next
					// '}' are never filed under it.
					ConfigurationName = null;
					break;

				default:
					// Until the audio_hw_modules tag is found, other positions are tested only
					// against that tag, so earlier sections yield no entries.
					if(!IsReadingAudioHWModules){
						//匹配到"audio_hw_modules"
						if((Offset = EqualsObject(TextArray,Index,AUDIO_HW_MODULES_TAG)) != -1){
							IsReadingAudioHWModules = true;
							// The one character right after a tag is skipped unexamined, then any
							// spaces. For 'audio_hw_modules {' the match ends at 16 and Offset + 1
							// = 17 is the brace, so Index is set to 16 and the increment brings it
							// to the brace, which is counted. A brace written directly after a tag
							// would not be counted.
							Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
							continue;
						}
						break;
					}
					//停止读取
					if(!IsReadingAudioHWModules || AudioConfigurationDescriptionCount <= 0){
						// Text outside every brace is ignored.
						break;
					}
					//处于音频模块层级
					if(AudioConfigurationDescriptionCount == 1){
						//判断音频模块是哪个类型
						if(ReadingModuleType != USB){
							//匹配到型号名称
							if((Offset = EqualsObject(TextArray,Index,primary)) != -1){
								ReadingModuleType = USB;
								Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
								continue;
							}
						}
						//匹配到型号名称
						if((Offset = EqualsObject(TextArray,Index,usb)) != -1){
							// Module names are matched at depth 1 and skipped so their letters are
							// not tested again as other tags.
							ReadingModuleType = USB;
							Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
							continue;
						}
						//匹配到型号名称
						if((Offset = EqualsObject(TextArray,Index,a2dp)) != -1){
							ReadingModuleType = USB;
							Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
							continue;
						}
					
						//匹配到型号名称
						if((Offset = EqualsObject(TextArray,Index,r_submix)) != -1){
							ReadingModuleType = USB;
							Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
							continue;
						}
					}
					
					if(ReadingModuleType == USB){
						// outputs and inputs switch IsOutput, which persists across lines and
						// modules until the other keyword appears; names and values are collected
						// only while it is true.
						if((Offset = EqualsObject(TextArray,Index,OUTPUTS_TAG)) != -1){
							IsOutput = true;
							Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
							continue;
						}
						if((Offset = EqualsObject(TextArray,Index,INPUTS_TAG)) != -1){
							IsOutput = false;
							Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
							continue;
						}
						//如果是输出配置
						//匹配到专属音频配置
						if(IsOutput){
							//如果匹配到{小于等于3个时
							//output列表中存的名称项
							if(AudioConfigurationDescriptionCount < 4){
								// Names are accepted only below depth 4, that is, on the line that
								// opens a block before its brace is counted, so words inside a
								// configuration block are never taken as names.
								if((Offset = EqualsObject(TextArray,Index,primary)) != -1){
									// The stored name is the matched tag text, so every key is one
									// of the fixed tag words.
									ConfigurationName = new String(TextArray,Index,Offset - Index);
									Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
									continue;
								}else{
									// Offset ends as -1 only when every candidate fails, because
									// the loop breaks on the first match.
									Offset = 0;
									// Candidates are tried in array order and matched by prefix,
									// so direct_pcm must stay ahead of direct; otherwise
									// 'direct_pcm' would be filed as 'direct'.
									for(char[] Configuration:ConfigurationNameArray){
										//EqualsObject返回匹配结束位置，匹配失败则尝试下一个
										if((Offset = EqualsObject(TextArray,Index,Configuration)) != -1){
											ConfigurationName = new String(TextArray,Index,Offset - Index);
											Index = SearchNextNonSpace(TextArray,Offset + 1) - 1;
											break;
										}

									}
									//如果找到配置名称，直接continue
									if(Offset != -1){
										continue;
									}
								}
							}
							// Value keywords are tested at any depth while IsOutput is true, and
							// only the first keyword in this chain that matches at a position is
							// handled.
							if((Offset = EqualsObject(TextArray,Index,SAMPLING_RATES_TAG)) != -1){
								//到"sampling_rates"后面
								Index = SearchNextNonSpace(TextArray,Offset + 1);
								//获取字符串区间存储在TextStart和TextEnd里面
								GetStringNonQuotationMarksInCharArray(TextArray,Index);
								// Indices found in TextArray are valid for Text because
								// toCharArray keeps character positions.
								String Temp1 = Text.substring(TextStart,TextEnd);
								// For 'sampling_rates 44100|48000' this gives ["44100", "48000"]
								// and SamplingRatesInt [44100, 48000]. For 'dynamic', or a value
								// not starting with a digit, the int array keeps one zero per
								// piece. Otherwise every piece is parsed, and a non-numeric later
								// piece throws NumberFormatException, which the constructors
								// catch, ending the read.
								SamplingRates = Temp1.split("\\|");
								//同时储存采样率String/int
								SamplingRatesInt = new int[SamplingRates.length];
								//不是用dynamic的话就可以转化为int
								//判断是否为数字
								if(!Temp1.equalsIgnoreCase(String_DYNAMIC) && !Temp1.isEmpty() && IsDigit(Temp1.charAt(0))){
									//获取采样率Int值
									for(int I1 = 0;I1 < SamplingRatesInt.length;I1++){
										//转换每个采样率的Int值
										SamplingRatesInt[I1] = Integer.parseInt(SamplingRates[I1]);
									}
								}
								//未找到结尾符号时，GetStringNonQuotationMarksInCharArray会把TextEnd置为数组长度，所以这里加了判断
								if(TextEnd != -1 && TextEnd < TextArray.length){
									// With no terminator, TextEnd equals the line length and Index
									// stays at the value start, so the loop re-scans the value
									// characters; with a terminator, Index lands on it and the
									// increment steps past it.
									Index = TextEnd;
								}
							}else if((Offset = EqualsObject(TextArray,Index,CHANNEL_MASKS_TAG)) != -1){
								//到"channel_masks"后面
								Index = SearchNextNonSpace(TextArray,Offset + 1);
								//获取字符串区间存储在TextStart和TextEnd里面
								GetStringNonQuotationMarksInCharArray(TextArray,Index);
								String Temp1 = Text.substring(TextStart,TextEnd);
								// Pieces are kept as strings without checks: 'A|B' becomes [A, B],
								// and an empty value becomes a single empty string.
								String[] Array  = Temp1.split("\\|");
								//给ChannelMasks赋值
								ChannelMasks = Array;
								if(TextEnd != -1 && TextEnd < TextArray.length){
									Index = TextEnd;
								}
							}else if ((Offset = EqualsObject(TextArray,Index,FORMATS_TAG)) != -1){
								//到"formats"后面
								Index = SearchNextNonSpace(TextArray,Offset + 1);
								//获取字符串区间存储在TextStart和TextEnd里面
								GetStringNonQuotationMarksInCharArray(TextArray,Index);
								String Temp1 = Text.substring(TextStart,TextEnd);
								// A quoted value such as formats "AUDIO_FORMAT_PCM_16_BIT" yields
								// the text between the quotes; an unquoted value ends at the next
								// space.
								String[] Array = Temp1.split("\\|");
								//给位深度赋值
								Formats = Array;
								if(TextEnd != -1 && TextEnd < TextArray.length){
									Index = TextEnd;
								}
							}else if((Offset = EqualsObject(TextArray,Index,DEVICES_TAG)) != -1){
								//到"devices"后面
								Index = SearchNextNonSpace(TextArray,Offset + 1);
								//获取字符串区间存储在TextStart和TextEnd里面
								GetStringNonQuotationMarksInCharArray(TextArray,Index);
								String Temp1 = Text.substring(TextStart,TextEnd);
								// A keyword repeated within one block replaces the earlier value,
								// so the last occurrence before the '}' is stored.
								String[] Array = Temp1.split("\\|");
								//给设备名称赋值
								Devices = Array;
								if(TextEnd != -1 && TextEnd < TextArray.length){
									Index = TextEnd;
								}
							}else if((Offset = EqualsObject(TextArray,Index,FLAGS_TAG)) != -1){
								//到"flags"后面
								Index = SearchNextNonSpace(TextArray,Offset + 1);
								//获取字符串区间存储在TextStart和TextEnd里面
								GetStringNonQuotationMarksInCharArray(TextArray,Index);
								String Temp1 = Text.substring(TextStart,TextEnd);
								String[] Array = Temp1.split("\\|");
								//给标志列表赋值
								Flags = Array;
								if(TextEnd != -1 && TextEnd < TextArray.length){
									Index = TextEnd;
								}
							}
							// All other text in an output section, and all text while IsOutput is
							// false, is passed over one character at a time.
							break;
						}
					}
			}
			//如果上面读取到#号，ReadNext为true，直接不用在这行读取了
			if(ReadNext){
				return;//说明要跳到（下一行配置）执行
			}
		}
	}
	
	/*
	 * 搜索下一个与指定字符不同的字符位置
	 * */
	private int SearchNextCharacter(char[] Array,int Offset,char Character){
		//寻找是否下一个是相同符号，不是则返回与之前符号不同的数组offset
		int Index;
		// Returns the first index at or after Offset whose character differs from Character, or
		// Array.length if the rest matches; for "aab" from 0 with 'a' it returns 2.
		for(Index = Offset;Index < Array.length;Index++){
			//如果符号与指定字符不同，则直接返回
			if(Array[Index] != Character){
				break;
			}
		}
		return Index;
	}
	
	
	/*
	 * 搜索下一个非空格字符的位置
	 * */
	private int SearchNextNonSpace(char[] Array, int Offset){
		int Index;
		// Returns Array.length when only spaces remain, so callers can receive an index equal to
		// the length; only ' ' counts as a space.
		for(Index = Offset;Index < Array.length;Index++){
			//如果不是空格，则直接返回
			if(Array[Index] != ' '){
				break;
			}
		}
		return Index;
	}
	
	/*
	 * 判断一个字符是否为数字
	 * */
	public static boolean IsDigit(char Char){
		// ASCII 0 to 9 only; decides whether sampling-rate pieces are parsed as ints.
		return '0' <= Char && Char <= '9';
	}
	
	
	/**
	 * Sets TextStart and TextEnd for the value at OffsetStart. A leading double quote makes the
	 * closing quote the end; otherwise the next space ends it, and '\n' ends either form. With no
	 * terminator, TextEnd stays at the array length. For example, '"48000"' gives 1 and 6, and
	 * '48000 x' gives 0 and 5.
	 */
	private void GetStringNonQuotationMarksInCharArray(char[] Array,int OffsetStart){
		//判断char是否携带引号，不携带引号的话则使用空格区分开。
		//抽取区间开始和结尾
		int Offset = OffsetStart;
		int len = Array.length;
		TextStart = -1;
		TextEnd = Array.length;
		//先假设字符串携带引号
		char Character = '"';
		TextHasQuotationMarks = true;
		// OffsetStart must be inside the array, because its character is read without a bounds
		// check.
		if(Array[Offset] == Character){
			TextStart = ++Offset;
		}
		//未找到引号，符号变成空格，并且判定携带引号为false
		if(TextStart == -1){
			Character = ' ';
			TextStart = Offset;
			TextHasQuotationMarks = false;
		}

		for(;Offset < len;Offset++){
			//找到结尾符号或换行，则为结尾
			if((Array[Offset] == Character || Array[Offset] == '\n')){
				TextEnd = Offset;
				break;
			}
		}
	}
	
	
	/*
	 * 比较offset开始，对象是否相等，相等则返回下次循环开始的index，否则返回-1
	 * */
	private int EqualsObject(char[] Text,int Offset,char[] Object){
		// Compares Object with Text starting at Offset, without looking at what precedes or
		// follows, so 'usb' also matches the start of 'usb_accessory'. Returns the index just past
		// the match, so "raw {" at 0 with "raw" gives 3. Returns -1 on a mismatch or when fewer
		// characters than Object.length remain, which also keeps the loop inside Text.
		int TextLength = Text.length;
		int TargetTextLength = Object.length;
		//如果比较对象超出文本源，则直接返回 -1
		if(TextLength - Offset < TargetTextLength){
			return -1;
		}
		int Temp = Offset;
		for(int Index = 0;Index < TargetTextLength;Index++,Temp++){
			if(Text[Temp] != Object[Index]){
				return -1;
			}
		}
		//返回Text里匹配结束后的index
		return Temp;
	}
	
	
	//具体每一项的音频配置
	class AudioConfigurationDescription{
		//现在读取到的配置项是否为输出配置
		boolean IsOutput = false;
		/**
		 * SamplingRatesInt is index-aligned with SamplingRates and holds zeros when the rates were
		 * not numeric; any array is null when its keyword did not appear before the block closed.
		 */
		int[] SamplingRatesInt;
		String[] SamplingRates,ChannelMasks,Formats,Devices,Flags;
		String ConfigurationName;
	}
}

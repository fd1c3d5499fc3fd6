package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geometry.Point2d2;
import geometry.Vec32;

public class StatusChecks
{

	public static final double THREE_HUNDREDTHS=0.03;
	public static final double ONE_HUNDREDTH=0.01;
	public static final double FIVE_HUNDREDTHS=0.05;
	public static final double SECOND_FIVE_HUNDREDTHS=0.05;
	public static final double ONE=1.0;
	public static double setting85;
	public static double setting362;
	public static double setting37;
	public static double setting251;
	public static double auxiliaryFactor;
	public static final double UNIT_SCALE=1.0;
	public static final double HALF=0.5;
	public static final double TWENTY=20.0;
	public static final boolean ENABLED=true;
	public static final int THREE=3;
	public static final double THOUSAND=1000.0;
	public static final double DEGREES_TO_RADIANS=0.017453292519943295;
	public static final double THIRD_FIVE_HUNDREDTHS=0.05;
	public static final double COS_ONE_DEGREE;
	public static Transform stepLevels;
	public static final String TEXT_181;
	public static final String TEXT_332;
	public static final String TEXT_12;
	public static final String TEXT_186;
	public static final String TEXT_170;
	public static final String TEXT_75;
	public static final String TEXT_287;
	public static final String TEXT_89;
	public static final String TEXT_192;
	public static final String TEXT_83;
	public static final String TEXT_224;
	public static final String TEXT_77;
	public static final String TEXT_204;
	public static final String TEXT_123;
	public static final String TEXT_90;
	public static final String TEXT_316;
	public static final String TEXT_59;
	public static final String TEXT_11;
	public static final String TEXT_118;
	public static final String TEXT_13;
	public static final String TEXT_195;
	public static final String TEXT_361;
	public static final String TEXT_353;
	public static final String TEXT_17;
	public static final String TEXT_120;
	public static final String TEXT_98;
	public static final String TEXT_370;
	public static final String TEXT_154;
	public static final String TEXT_326;
	public static final String TEXT_309;
	public static final String TEXT_174;
	public static final String TEXT_150;
	public static final String TEXT_304;
	public static final String TEXT_44;
	public static final String TEXT_218;
	// Result values, parallel to limitXValues.
	public static List<Double> limitYValues;
	// Ascending thresholds for lookupValue.
	public static List<Double> limitXValues;
	public static double defaultXAxisRange;
	public static double defaultYAxisRange;
	public static boolean hyperChainEnabled;
	public static final String TEXT_234;
	public static final String TEXT_138;
	public static final String TEXT_279;
	public static final String TEXT_228;
	public static final String TEXT_369;
	public static final String TEXT_3;
	public static final String TEXT_72;
	public static final String TEXT_147;
	public static final String TEXT_226;
	public static final String TEXT_55;
	public static final String TEXT_220;
	public static final String TEXT_278;
	public static final String TEXT_115;
	public static final String TEXT_135;
	public static final String TEXT_205;
	public static final String TEXT_244;
	public static final String TEXT_269;
	public static final String TEXT_190;
	public static final String TEXT_317;
	public static final String TEXT_70;
	public static final int DEFAULT_DEPTH=18;
	public static final String TEXT_153;
	public static final String TEXT_99;
	public static final String TEXT_231;
	public static final String TEXT_238;
	public static final String TEXT_96;
	public static final String TEXT_145;
	public static final String TEXT_30;
	public static final String TEXT_323;
	public static final String TEXT_5;
	public static double cosSetting156;
	public static double cosSetting22;
	public static double cosSetting27;
	public static double setting42;
	public static double setting56;
	public static int setting183;
	public static boolean setting302;
	public static boolean setting313;
	public static boolean setting310;
	public static boolean setting130;
	public static boolean setting185;
	public static int setting227;
	public static int setting105;
	public static int setting1;
	public static int setting376;
	public static double setting284;
	public static double setting78;
	public static double setting29;
	public static double setting259;
	public static int setting250;
	public static int setting359;
	public static int setting349;
	public static int setting100;
	// Name to the zone names allowed for it; null allows everything.
	public static Map<String,List<String>> jointZoneDomain;
	public static Map<String,RangePair> jointUpBounds;
	public static Map<String,Point2d2> jointDownBounds;
	public static Map<String,Double> jointDebugOrder;
	public static double setting107;
	public static double setting372;
	private static double setting103;
	private static Point2d2 defaultRange;
	public static double setting124;
	public static double setting206;
	public static double setting282;
	public static double setting221;
	public static double setting275;
	public static double setting292;
	public static double setting172;
	public static double setting272;
	public static double setting286;
	public static double setting23;
	public static double setting117;
	public static double setting69;
	public static double setting137;
	public static double setting179;
	public static double setting82;
	public static double setting319;
	public static double setting184;
	public static double setting346;
	public static double setting276;
	public static double setting28;
	public static double setting136;
	public static double setting127;
	public static double setting46;
	public static double setting330;
	public static double setting169;
	public static double setting52;
	public static double setting94;
	public static double setting348;
	public static double setting299;
	public static double setting91;
	public static double setting216;
	public static double setting331;
	public static double setting214;
	public static double setting344;
	public static double setting187;
	public static double setting223;
	public static double setting322;
	public static int countLimit;
	public static String setting148;
	public static String text260;
	public static String text66;
	public static String text53;
	public static String text161;
	public static String text35;
	public static int setting285;
	public static boolean setting289;
	public static double setting81;
	public static boolean setting328;
	public static double setting51;
	public static double setting57;
	public static double setting106;
	public static double setting352;
	public static int setting288;
	public static double setting110;
	public static double setting201;
	public static double setting360;
	public static int setting358;
	public static int setting74;
	public static int setting298;
	public static int setting242;
	public static double setting171;
	public static double setting146;
	public static int setting162;
	public static Color displayColor;
	public static String[] mainItems;
	public static PropertyMap mainGroup;
	public static String[] footItems;
	public static PropertyMap footGroup;
	public static String[] sideItems;
	public static PropertyMap sideGroup;
	public static String[] tipItems;
	public static PropertyMap tipGroup;
	public static boolean defaultFlag;
	public static boolean setting20;
	public static double setting246;
	public static PropertyMap props;
	public static String[] itemNames;
	public static final String TEXT_0;
	public static final String TEXT_116;
	public static final String TEXT_86;
	public static final String TEXT_188;
	public static String[] itemLabels;
	public static boolean setting235;
	public static boolean debugMode;
	public static boolean setting48;
	public static List<SceneTab> sceneTabs;
	// Joint id to the (up to two) shapes carrying it.
	private static Map<String,AbstractShape[]> jointIndex;
	// Set when jointIndex has to be rebuilt before use.
	private static boolean jointIndexDirty;
	private static final String[] strings;

	static
	{
		// The string table is stored in two scrambled blocks; every chunk is preceded by its length
		// and its characters are XOR-ed with the block key and a repeating seven-value mask.
		String[] table=new String[377];
		int count=0;
		String encoded="";
		int encodedLength=encoded.length();
		char chunkLength='\u0003';
		int position=-1;
		int key=99;
		boolean lastBlock=false;
		while(true)
		{
			position++;
			if (encoded.isEmpty()) break;
			char[] chars=encoded.substring(position,position+chunkLength).toCharArray();
			int index=0;
			do
			{
				int mask;
				switch(index%7)
				{
					case 0:
						mask=8;
						break;
					case 1:
						mask=119;
						break;
					case 2:
						mask=34;
						break;
					case 3:
						mask=92;
						break;
					case 4:
						mask=66;
						break;
					case 5:
						mask=96;
						break;
					default:
						mask=57;
						break;
				}
				chars[index]=(char)(chars[index]^(key^mask));
				index++;
			}
			while(index<chars.length);
			table[count++]=new String(chars).intern();
			if((position+=chunkLength)<encodedLength)
			{
				chunkLength=encoded.charAt(position);
				continue;
			}
			if(lastBlock)
			{
				break;
			}
			encoded="";
			encodedLength=encoded.length();
			chunkLength='!';
			position=-1;
			key=100;
			lastBlock=true;
		}
		strings=table;

		TEXT_120=strings[120];
		TEXT_278=strings[278];
		TEXT_190=strings[190];
		TEXT_86=strings[86];
		TEXT_304=strings[304];
		TEXT_153=strings[153];
		TEXT_13=strings[13];
		TEXT_326=strings[326];
		TEXT_370=strings[370];
		TEXT_72=strings[72];
		TEXT_90=strings[90];
		TEXT_70=strings[70];
		TEXT_17=strings[17];
		TEXT_231=strings[231];
		TEXT_44=strings[44];
		TEXT_147=strings[147];
		TEXT_138=strings[138];
		TEXT_135=strings[135];
		TEXT_220=strings[220];
		TEXT_192=strings[192];
		TEXT_309=strings[309];
		TEXT_115=strings[115];
		TEXT_5=strings[5];
		TEXT_75=strings[75];
		TEXT_195=strings[195];
		TEXT_116=strings[116];
		TEXT_77=strings[77];
		TEXT_224=strings[224];
		TEXT_12=strings[12];
		TEXT_150=strings[150];
		TEXT_226=strings[226];
		TEXT_238=strings[238];
		TEXT_3=strings[3];
		TEXT_181=strings[181];
		TEXT_55=strings[55];
		TEXT_30=strings[30];
		TEXT_228=strings[228];
		TEXT_83=strings[83];
		TEXT_361=strings[361];
		TEXT_234=strings[234];
		TEXT_0=strings[0];
		TEXT_369=strings[369];
		TEXT_99=strings[99];
		TEXT_59=strings[59];
		TEXT_89=strings[89];
		TEXT_118=strings[118];
		TEXT_244=strings[244];
		TEXT_96=strings[96];
		TEXT_204=strings[204];
		TEXT_218=strings[218];
		TEXT_123=strings[123];
		TEXT_269=strings[269];
		TEXT_170=strings[170];
		TEXT_145=strings[145];
		TEXT_323=strings[323];
		TEXT_279=strings[279];
		TEXT_317=strings[317];
		TEXT_205=strings[205];
		TEXT_186=strings[186];
		TEXT_287=strings[287];
		TEXT_98=strings[98];
		TEXT_11=strings[11];
		TEXT_174=strings[174];
		TEXT_154=strings[154];
		TEXT_316=strings[316];
		TEXT_353=strings[353];
		TEXT_188=strings[188];
		TEXT_332=strings[332];
		setting85=0.03;
		setting362=0.01;
		setting37=0.05;
		setting251=1.0;
		auxiliaryFactor=0.05;
		COS_ONE_DEGREE=Math.cos(0.017453292519943295);
		limitYValues=new ArrayList<>();
		limitXValues=new ArrayList<>();
		defaultXAxisRange=0.01;
		defaultYAxisRange=0.01;
		hyperChainEnabled=true;
		cosSetting156=Math.abs(Math.cos(0.8726646259971648));
		cosSetting22=Math.abs(Math.cos(0.8726646259971648));
		cosSetting27=Math.abs(Math.cos(0.3490658503988659));
		setting42=5.0;
		setting56=10.0;
		setting183=8192;
		setting302=false;
		setting313=true;
		setting310=true;
		setting130=true;
		setting185=true;
		setting227=1;
		setting105=1;
		setting1=1;
		setting376=1;
		setting284=0.65;
		setting78=0.65;
		setting29=0.65;
		setting259=0.65;
		setting250=5;
		setting359=5;
		setting349=5;
		setting100=5;
		jointZoneDomain=null;
		jointUpBounds=new HashMap<>();
		jointDownBounds=new HashMap<>();
		jointDebugOrder=new HashMap<>();
		setting107=0.01;
		setting372=0.01;
		setting103=0.02;
		defaultRange=new Point2d2(-0.05,0.05);
		setting124=0.05;
		setting206=0.02;
		setting282=0.02;
		setting221=0.02;
		setting275=0.02;
		setting292=1.5;
		setting172=1.5;
		setting272=0.8;
		setting286=0.8;
		setting23=1.5;
		setting117=2.5;
		setting69=0.8;
		setting137=2.0;
		setting179=1.5;
		setting82=1.5;
		setting319=0.8;
		setting184=0.8;
		setting346=1.5;
		setting276=1.5;
		setting28=1.5;
		setting136=1.5;
		setting127=1.5;
		setting46=1.5;
		setting330=1.5;
		setting169=1.5;
		setting52=2.0;
		setting94=1.3;
		setting348=0.8;
		setting299=0.8;
		setting91=1.0;
		setting216=0.010000736613927507;
		setting331=0.017453292519943295;
		setting214=0.05;
		setting344=0.005;
		setting187=0.010000736613927507;
		setting223=0.01;
		setting322=0.001;
		countLimit=100;
		setting148=strings[254];
		text260=strings[260];
		text66=strings[66];
		text53=strings[53];
		text161=strings[161];
		text35=strings[35];
		setting285=3;
		setting289=true;
		setting81=0.003;
		setting328=false;
		setting51=5.0;
		setting57=20.0;
		setting106=0.1;
		setting352=0.015;
		setting288=60;
		setting110=0.1;
		setting201=4.0;
		setting360=0.5;
		setting358=5;
		setting74=2;
		setting298=5;
		setting242=2;
		setting171=0.05;
		setting146=0.1;
		setting162=100;
		displayColor=new Color(0.0F,0.5F,0.0F);
		mainItems=null;
		mainGroup=null;
		footItems=null;
		footGroup=null;
		sideItems=null;
		sideGroup=null;
		tipItems=null;
		tipGroup=null;
		defaultFlag=true;
		setting20=true;
		setting246=0.002;
		props=new PropertyMap();
		itemNames=null;
		itemLabels=null;
		setting235=true;
		debugMode=Feature.DebugMode.isEnabled();
		setting48=false;
		sceneTabs=new ArrayList<>();
		jointIndex=new HashMap<>();
		jointIndexDirty=true;
	}

	// Returns the value of the first threshold not below x, else the last value.
	public static double lookupValue(double x) {
		int i = 0;
		for (double xValue : limitXValues) {
			if (x <= xValue) {
				return limitYValues.get(i);
			}
			i++;
		}
		return limitYValues.get(limitYValues.size() - 1);
	}

	public static Point2d2 symmetricRange(double x) {
		double value=lookupValue(x);
		return new Point2d2(-value,value);
	}

	public static String stripMarkup(String text) {
		return text.replace(strings[363],"").replace(strings[60],"");
	}

	public static boolean hasMarker239(String text) {
		return text.contains(strings[239]);
	}

	public static boolean hasMarker67(String text) {
		return text.contains(strings[67]);
	}

	public static boolean hasMarker79(String text) {
		return text.contains(strings[79]);
	}

	public static boolean hasMarker49(String text) {
		return text.contains(strings[49]);
	}

	public static boolean hasMarker143(String text) {
		return text.contains(strings[143]);
	}

	public static boolean hasMarker232(String text) {
		return text.contains(strings[232]);
	}

	public static boolean hasMarker212(String text) {
		return text.contains(strings[212]);
	}

	public static boolean hasMarker296(String text) {
		return text.contains(strings[296]);
	}

	private static boolean isAllowedName(String jointName,String zoneName)
	{
		if(jointZoneDomain==null)
		{
			return true;
		}

		List<String> allowedZones=jointZoneDomain.get(jointName);
		if(CollectionUtils.isEmpty(allowedZones))
		{
			return false;
		}

		for(String testName : allowedZones)
		{
			if(testName.equalsIgnoreCase(zoneName))
			{
				return true;
			}
		}
		return false;

	}

	public static boolean isAllowedFor(String jointName,AbstractShape zone)
	{
		if(zone==null)
		{
			return false;
		}
		return isAllowedName(jointName,zone.getName());
	}

	public static List<String> findGroupsContaining(String zoneName)
	{
		if(jointZoneDomain==null)
		{
			return null;
		}

		List<String> matches=new ArrayList<>();
		for(Map.Entry<String,List<String>> entry : jointZoneDomain.entrySet())
		{
			String group=entry.getKey();
			List<String> entries=entry.getValue();
			if(CollectionUtils.isEmpty(entries))
			{
				continue;
			}

			if(entries.contains(zoneName))
			{
				matches.add(group);
			}
		}

		return matches;
	}

	public static void enableRebuild()
	{
		jointIndexDirty=true;
	}

	public static void rebuildJointIndex()
	{
		if(!jointIndexDirty)
		{
			return;
		}

		jointIndex.clear();
		for(SceneTab scene : sceneTabs)
		{
			if(scene==null)
			{
				continue;
			}
			List<AbstractShape> shapes=scene.getShapes();
			if(CollectionUtils.isEmpty(shapes))
			{
				continue;
			}

			for(AbstractShape shape : shapes)
			{
				String jointId=(String)shape.getProperty(strings[200]);
				if(jointId==null)
				{
					// Fall back to the second key unless it only repeats the shape's own id.
					jointId=(String)shape.getProperty(strings[47]);
					if(jointId!=null&&jointId.equals(shape.getId()))
					{
						jointId=null;
					}
				}
				if(jointId==null)
				{
					continue;
				}

				AbstractShape[] pair=jointIndex.get(jointId);
				if(pair==null)
				{
					pair=new AbstractShape[2];
					pair[0]=null;
					pair[1]=null;
					jointIndex.put(jointId,pair);
				}
				if(pair[0]==null)
				{
					pair[0]=shape;
				}
				else
				{
					pair[1]=shape;
				}
			}
		}
		jointIndexDirty=false;
	}

	public static AbstractShape findPairedJoint(AbstractShape shape)
	{
		if(shape==null)
		{
			return null;
		}

		if(jointIndexDirty)
		{
			rebuildJointIndex();
		}

		String jointId=(String)shape.getProperty(strings[71]);
		if(jointId==null)
		{
			// Fall back to the second key unless it only repeats the shape's own id.
			jointId=(String)shape.getProperty(strings[236]);
			if(jointId!=null&&jointId.equals(shape.getId()))
			{
				jointId=null;
			}
		}
		if(jointId==null)
		{
			return null;
		}

		AbstractShape[] pair=jointIndex.get(jointId);
		if(pair==null)
		{
			return null;
		}

		AbstractShape other=pair[0];
		if(other!=shape)
		{
			return other;
		}

		other=pair[1];
		if(other!=shape)
		{
			return other;
		}

		return null;
	}

	public static List<AbstractShape> findJointsByName(String name)
	{
		List<AbstractShape> results=null;

		for(SceneTab scene : sceneTabs)
		{
			if(scene==null)
			{
				continue;
			}
			List<AbstractShape> shapes=scene.getShapes();
			if(CollectionUtils.isEmpty(shapes))
			{
				continue;
			}

			for(AbstractShape shape : shapes)
			{
				String jointName=(String)shape.getProperty(strings[200]);
				if(jointName!=null&&jointName.equals(name))
				{
					if(results==null)
					{
						results=new ArrayList<>();
					}
					results.add(shape);
				}
			}
		}

		return results;
	}

	public static void load(PropertyMap map) {
		props = map;

		if(props.containsKey(strings[237]))
		{
			setting146=((double)props.get(strings[146]));
		}
		if(props.containsKey(strings[21]))
		{
			cosSetting22=Math.abs(Math.cos(((double)props.get(strings[22]))*Math.PI/180d));
		}
		if(props.containsKey(strings[108]))
		{
			cosSetting27=Math.abs(Math.cos(((double)props.get(strings[27]))*Math.PI/180d));
		}
		if(props.containsKey(strings[256]))
		{
			cosSetting156=Math.abs(Math.cos(((double)props.get(strings[156]))*Math.PI/180d));
		}
		if(props.containsKey(strings[335]))
		{
			setting56=((double)props.get(strings[56]));
		}
		if(props.containsKey(strings[342]))
		{
			setting42=((double)props.get(strings[42]));
		}
		if(props.containsKey(strings[122]))
		{
			setting302=((boolean)props.get(strings[302]));
		}
		if(props.containsKey(strings[308]))
		{
			setting183=((int)props.get(strings[183]));
		}
		if(props.containsKey(strings[262]))
		{
			setting103=((double)props.get(strings[103]));
		}
		if(props.containsKey(strings[306]))
		{
			double d=((double)props.get(strings[257]));
			defaultRange.x=-d;
			defaultRange.y=d;
		}
		if(props.containsKey(strings[263]))
		{
			setting216=((double)props.get(strings[216]))*Math.PI/180d;
		}
		if(props.containsKey(strings[271]))
		{
			setting331=((double)props.get(strings[331]))*Math.PI/180d;
		}
		if(props.containsKey(strings[54]))
		{
			setting124=((double)props.get(strings[124]));
		}
		if(props.containsKey(strings[6]))
		{
			setting214=((double)props.get(strings[214]));
		}
		if(props.containsKey(strings[45]))
		{
			setting344=((double)props.get(strings[344]));
		}
		if(props.containsKey(strings[321]))
		{
			setting187=((double)props.get(strings[187]))*Math.PI/180d;
		}
		if(props.containsKey(strings[114]))
		{
			setting223=((double)props.get(strings[223]));
		}
		if(props.containsKey(strings[134]))
		{
			setting107=((double)props.get(strings[107]));
		}
		if(props.containsKey(strings[333]))
		{
			setting372=((double)props.get(strings[372]));
		}
		if(props.containsKey(strings[337]))
		{
			setting322=((double)props.get(strings[322]));
		}
		if(props.containsKey(strings[329]))
		{
			setting206=((double)props.get(strings[206]));
		}
		if(props.containsKey(strings[38]))
		{
			setting282=((double)props.get(strings[282]));
		}
		if(props.containsKey(strings[261]))
		{
			setting221=((double)props.get(strings[221]));
		}
		if(props.containsKey(strings[215]))
		{
			setting275=((double)props.get(strings[275]));
		}
		if(props.containsKey(strings[303]))
		{
			setting148=((String)props.get(strings[148]));
		}
		if(props.containsKey(strings[157]))
		{
			setting285=((int)props.get(strings[285]));
		}
		if(props.containsKey(strings[240]))
		{
			setting81=((double)props.get(strings[81]));
		}
		if(props.containsKey(strings[128]))
		{
			setting106=((double)props.get(strings[106]));
		}
		if(props.containsKey(strings[312]))
		{
			setting352=((double)props.get(strings[352]));
		}
		if(props.containsKey(strings[129]))
		{
			setting328=props.getBoolean(strings[328],false);
		}
		if(props.containsKey(strings[280]))
		{
			setting51 = props.getDouble(strings[51], setting51);
		}
		if(props.containsKey(strings[241]))
		{
			setting57 = props.getDouble(strings[57], setting57);
		}
		if(props.containsKey(strings[375]))
		{
			setting288=((int)props.get(strings[288]));
		}
		if(props.containsKey(strings[131]))
		{
			setting110=((double)props.get(strings[110]));
		}
		if(props.containsKey(strings[345]))
		{
			setting201=((double)props.get(strings[201]));
		}
		if(props.containsKey(strings[126]))
		{
			setting360=((double)props.get(strings[360]));
		}
		if(props.containsKey(strings[266]))
		{
			setting358=((int)props.get(strings[358]));
		}
		if(props.containsKey(strings[230]))
		{
			setting74=((int)props.get(strings[74]));
		}
		if(props.containsKey(strings[264]))
		{
			setting298=((int)props.get(strings[298]));
		}
		if(props.containsKey(strings[347]))
		{
			setting242=((int)props.get(strings[242]));
		}
		if(props.containsKey(strings[193]))
		{
			setting171=((double)props.get(strings[171]));
		}
		if(props.containsKey(strings[139]))
		{
			Vec32 color=props.getAs(strings[373],Vec32.class,new Vec32(0f,0.5882353f,0f));
			displayColor=new Color(color.getX(),color.getY(),color.getZ());
		}
		if(props.containsKey(strings[26]))
		{
			setting162=((int)props.get(strings[162]));
		}
		if(props.containsKey(strings[197]))
		{
			setting289=((boolean)props.get(strings[289]));
		}
		if(props.containsKey(strings[324]))
		{
			setting292=((double)props.get(strings[292]));
		}
		if(props.containsKey(strings[314]))
		{
			setting172=((double)props.get(strings[172]));
		}
		if(props.containsKey(strings[163]))
		{
			setting272=((double)props.get(strings[272]));
		}
		if(props.containsKey(strings[15]))
		{
			setting286=((double)props.get(strings[286]));
		}
		if(props.containsKey(strings[354]))
		{
			setting23=((double)props.get(strings[23]));
		}
		if(props.containsKey(strings[88]))
		{
			setting117=((double)props.get(strings[117]));
		}
		if(props.containsKey(strings[196]))
		{
			setting69=((double)props.get(strings[69]));
		}
		if(props.containsKey(strings[113]))
		{
			setting137=((double)props.get(strings[137]));
		}
		if(props.containsKey(strings[140]))
		{
			setting179=((double)props.get(strings[179]));
		}
		if(props.containsKey(strings[92]))
		{
			setting82=((double)props.get(strings[82]));
		}
		if(props.containsKey(strings[178]))
		{
			setting319=((double)props.get(strings[319]));
		}
		if(props.containsKey(strings[191]))
		{
			setting184=((double)props.get(strings[184]));
		}
		if(props.containsKey(strings[155]))
		{
			setting346=((double)props.get(strings[346]));
		}
		if(props.containsKey(strings[356]))
		{
			setting276=((double)props.get(strings[276]));
		}
		if(props.containsKey(strings[144]))
		{
			setting28=((double)props.get(strings[28]));
		}
		if(props.containsKey(strings[68]))
		{
			setting136=((double)props.get(strings[136]));
		}
		if(props.containsKey(strings[364]))
		{
			setting127=((double)props.get(strings[127]));
		}
		if(props.containsKey(strings[291]))
		{
			setting46=((double)props.get(strings[46]));
		}
		if(props.containsKey(strings[36]))
		{
			setting330=((double)props.get(strings[330]));
		}
		if(props.containsKey(strings[31]))
		{
			setting169=((double)props.get(strings[169]));
		}
		if(props.containsKey(strings[371]))
		{
			setting52=((double)props.get(strings[52]));
		}
		if(props.containsKey(strings[189]))
		{
			setting94=((double)props.get(strings[94]));
		}
		if(props.containsKey(strings[160]))
		{
			setting348=((double)props.get(strings[348]));
		}
		if(props.containsKey(strings[277]))
		{
			setting299=((double)props.get(strings[299]));
		}
		if(props.containsKey(strings[40]))
		{
			setting91=((double)props.get(strings[91]));
		}
		if(props.containsKey(strings[4]))
		{
			setting235=((boolean)props.get(strings[235]));
		}
		if(props.containsKey(strings[64]))
		{
			setting85=((double)props.get(strings[85]));
		}
		if(props.containsKey(strings[73]))
		{
			setting362=((double)props.get(strings[362]));
		}
		if(props.containsKey(strings[58]))
		{
			setting37=((double)props.get(strings[37]));
		}
		if(props.containsKey(strings[318]))
		{
			setting251=((double)props.get(strings[251]));
		}
		if(props.containsKey(strings[119]))
		{
			defaultXAxisRange=((double)props.get(strings[24]));
		}
		if(props.containsKey(strings[125]))
		{
			defaultYAxisRange=((double)props.get(strings[164]));
		}
		if(props.containsKey(strings[245]))
		{
			setting313=props.getBoolean(strings[313],true);
		}
		if(props.containsKey(strings[273]))
		{
			setting310=props.getBoolean(strings[310],true);
		}
		if(props.containsKey(strings[198]))
		{
			setting130=props.getBoolean(strings[130],true);
		}
		if(props.containsKey(strings[252]))
		{
			setting185=props.getBoolean(strings[185],true);
		}
		if(props.containsKey(strings[281]))
		{
			setting227=((int)props.get(strings[227]));
		}
		if(props.containsKey(strings[340]))
		{
			setting105=((int)props.get(strings[105]));
		}
		if(props.containsKey(strings[217]))
		{
			setting1=((int)props.get(strings[1]));
		}
		if(props.containsKey(strings[168]))
		{
			setting376=((int)props.get(strings[376]));
		}
		if(props.containsKey(strings[65]))
		{
			setting284=((double)props.get(strings[284]));
		}
		if(props.containsKey(strings[211]))
		{
			setting78=((double)props.get(strings[78]));
		}
		if(props.containsKey(strings[149]))
		{
			setting29=((double)props.get(strings[29]));
		}
		if(props.containsKey(strings[265]))
		{
			setting259=((double)props.get(strings[259]));
		}
		if(props.containsKey(strings[270]))
		{
			setting250=((int)props.get(strings[250]));
		}
		if(props.containsKey(strings[202]))
		{
			setting359=((int)props.get(strings[359]));
		}
		if(props.containsKey(strings[95]))
		{
			setting349=((int)props.get(strings[349]));
		}
		if(props.containsKey(strings[7]))
		{
			setting100=((int)props.get(strings[100]));
		}
		if(props.containsKey(strings[43]))
		{
			setting20=props.getBoolean(strings[20],false);
		}
		if(props.containsKey(strings[366]))
		{
			setting246=((double)props.get(strings[246]));
		}
		if(props.containsKey(strings[307]))
		{
			setting48=props.getBoolean(strings[48],false);
		}

		if(props.containsKey(strings[374]))
		{
			jointZoneDomain=new HashMap<String,List<String>>();
			String[] lines=((String)props.get(strings[350])).split("");
			if(lines!=null)
			{
				for(String line : lines)
				{
					if(CollectionUtils.isNullOrEmpty(line))
					{
						continue;
					}

					String[] columns=line.split("");
					if(columns==null||columns.length!=2)
					{
						continue;
					}

					String jointName=null;
					String zoneListCsv=null;

					for(int i=0; i<2; i++)
					{
						String entry=columns[i].trim();
						if(!entry.contains(""))
						{
							continue;
						}
						if(entry.toLowerCase().startsWith(strings[132]))
						{
							String[] parts=entry.split("");
							if(parts.length==2&&parts[0].trim().equalsIgnoreCase(strings[61]))
							{
								jointName=parts[1].trim();
							}
						}
						else if(entry.toLowerCase().startsWith(strings[338]))
						{
							String[] parts=entry.split("");
							if(parts.length==2&&parts[0].trim().equalsIgnoreCase(strings[351]))
							{
								zoneListCsv=parts[1].trim();
							}
						}
					}

					if(CollectionUtils.isNullOrEmpty(jointName)||CollectionUtils.isNullOrEmpty(zoneListCsv))
					{
						continue;
					}
					if(!zoneListCsv.contains(""))
					{
						zoneListCsv=zoneListCsv+"";
					}

					String[] zoneTokens=zoneListCsv.split("");
					if(zoneTokens==null||zoneTokens.length==0)
					{
						continue;
					}

					List<String> zones=new ArrayList<>();
					for(String token : zoneTokens)
					{
						zones.add(token.trim());
					}

					if(!CollectionUtils.isEmpty(zones))
					{
						jointZoneDomain.put(jointName,zones);
					}
				}
			}
		}

		if(props.containsKey(strings[80]))
		{
			String[] cases=((String)props.get(strings[101])).split("");
			itemNames=new String[cases.length];
			itemLabels=new String[cases.length];
			for(int i=0; i<itemLabels.length; ++i)
			{
				itemLabels[i]=strings[180];
			}
			for(int i=0; i<itemNames.length; ++i)
			{
				String listText=cases[i].trim();
				if(listText.contains(strings[50]))
				{
					String[] nameAndItems=listText.split(strings[142]);
					itemNames[i]=nameAndItems[0].trim();
					if(nameAndItems[1].trim().startsWith(strings[311]))
					{
						itemLabels[i]=nameAndItems[1].substring(strings[229].length()).trim();
					}
				}
				else
				{
					itemNames[i]=listText;
				}
			}
			AbstractShape.itemNames=itemNames;
			AbstractShape.itemLabels=itemLabels;
			AbstractShape.defaultItemName=itemNames[0];
		}

		if(props.containsKey(strings[255]))
		{
			if(mainGroup==null)
			{
				mainGroup=new PropertyMap();
			}
			mainGroup.put(strings[320],((String)props.get(strings[334])).split(""));
		}

		if(props.containsKey(strings[290]))
		{
			if(mainGroup==null)
			{
				mainGroup=new PropertyMap();
			}
			mainGroup.parse(((String)props.get(strings[32])));
		}

		if(props.containsKey(strings[175]))
		{
			if(mainGroup==null)
			{
				mainGroup=new PropertyMap();
			}
			String sub=(String)props.get(strings[33]);
			if(sub!=null)
			{
				ArrayList<PropertyMap> list=ColumnFactory.parseList(sub);
				mainGroup.put(strings[297],list);
			}

		}
		if(props.containsKey(strings[19]))
		{

			PropertyMap sub=ColumnFactory.parseMap((String)props.get(strings[301]));
			mainGroup.put(strings[233],sub);
		}

		if(props.containsKey(strings[209]))
		{
			mainItems=((String)props
			                .get(strings[141])).split("");
		}

		if(props.containsKey(strings[210]))
		{
			if(footGroup==null)
			{
				footGroup=new PropertyMap();
			}
			footGroup.put(strings[320],((String)props.get(strings[182])).split(""));
		}

		if(props.containsKey(strings[10]))
		{
			if(footGroup==null)
			{
				footGroup=new PropertyMap();
			}
			footGroup.parse(((String)props.get(strings[194])));
		}

		if(props.containsKey(strings[213]))
		{
			if(footGroup==null)
			{
				footGroup=new PropertyMap();
			}
			String sub=(String)props.get(strings[159]);
			if(sub!=null)
			{
				ArrayList<PropertyMap> list=ColumnFactory.parseList(sub);
				footGroup.put(strings[297],list);
			}
		}

		if(props.containsKey(strings[152]))
		{
			PropertyMap sub=ColumnFactory.parseMap((String)props.get(strings[267]));
			footGroup.put(strings[233],sub);
		}

		if(props.containsKey(strings[16]))
		{
			footItems=((String)props
			                .get(strings[177])).split("");
		}

		if(props.containsKey(strings[151]))
		{
			if(sideGroup==null)
			{
				sideGroup=new PropertyMap();
			}
			sideGroup.put(strings[320],((String)props.get(strings[112])).split(""));
		}

		if(props.containsKey(strings[368]))
		{
			if(sideGroup==null)
			{
				sideGroup=new PropertyMap();
			}
			sideGroup.parse(((String)props.get(strings[258])));
		}

		if(props.containsKey(strings[274]))
		{
			if(sideGroup==null)
			{
				sideGroup=new PropertyMap();
			}
			String sub=(String)props.get(strings[199]);
			if(sub!=null)
			{
				ArrayList<PropertyMap> list=ColumnFactory.parseList(sub);
				sideGroup.put(strings[297],list);
			}

		}
		if(props.containsKey(strings[248]))
		{

			PropertyMap sub=ColumnFactory.parseMap((String)props.get(strings[343]));
			sideGroup.put(strings[233],sub);
		}

		if(props.containsKey(strings[222]))
		{
			sideItems=((String)props
			                .get(strings[41])).split("");
		}

		if(props.containsKey(strings[207]))
		{
			if(tipGroup==null)
			{
				tipGroup=new PropertyMap();
			}
			tipGroup.put(strings[320],((String)props.get(strings[62])).split(""));
		}

		if(props.containsKey(strings[305]))
		{
			if(tipGroup==null)
			{
				tipGroup=new PropertyMap();
			}
			tipGroup.parse(((String)props.get(strings[268])));
		}

		if(props.containsKey(strings[93]))
		{
			if(tipGroup==null)
			{
				tipGroup=new PropertyMap();
			}
			String sub=(String)props.get(strings[300]);
			if(sub!=null)
			{
				ArrayList<PropertyMap> list=ColumnFactory.parseList(sub);
				tipGroup.put(strings[297],list);
			}

		}
		if(props.containsKey(strings[341]))
		{

			PropertyMap sub=ColumnFactory.parseMap((String)props.get(strings[104]));
			tipGroup.put(strings[233],sub);
		}

		if(props.containsKey(strings[367]))
		{
			tipItems=((String)props
			                .get(strings[109])).split("");
		}

		float unit=(float)setting322;
		stepLevels=new Transform(
		    -30.0F*unit,-10.0F*unit,-unit,
		    0.0F,unit,10.0F*unit,30.0F*unit
		);

		if(props.containsKey(strings[339]))
		{
			limitXValues.clear();
			limitYValues.clear();
			String[] lines=((String)props.get(strings[158])).split("");
			if(lines!=null)
			{
				for(String line : lines)
				{
					if(CollectionUtils.isNullOrEmpty(line))
					{
						continue;
					}

					String[] columns=line.split("");
					if(columns==null||!(columns.length==2))
					{
						continue;
					}

					double x=Double.POSITIVE_INFINITY;
					double y=Double.POSITIVE_INFINITY;

					for(int i=0; i<2; i++)
					{
						String entry=columns[i].trim();
						if(!entry.contains(""))
						{
							continue;
						}
						if(entry.toLowerCase().startsWith(strings[295]))
						{
							String[] parts=entry.split("");
							if(parts.length==2&&parts[0].trim().equalsIgnoreCase(strings[63]))
							{
								x=Double.parseDouble(parts[1].trim());
							}
						}
						else if(entry.toLowerCase().startsWith(strings[365]))
						{
							String[] parts=entry.split("");
							if(parts.length==2&&parts[0].trim().equalsIgnoreCase(strings[247]))
							{
								y=Double.parseDouble(parts[1].trim());
							}
						}
					}

					if(x==Double.POSITIVE_INFINITY||y==Double.POSITIVE_INFINITY)
					{
						continue;
					}
					// Keep the thresholds sorted ascending.
					int insertIndex=-1;
					int limitValueIndex=0;
					for(double limitValue : limitXValues)
					{
						if(x<limitValue)
						{
							insertIndex=limitValueIndex;
							break;
						}
						limitValueIndex++;
					}
					if(insertIndex!=-1)
					{
						limitXValues.add(insertIndex,x);
						limitYValues.add(insertIndex,y);
					}
					else
					{
						limitXValues.add(x);
						limitYValues.add(y);
					}
				}
			}
		}

		if(props.containsKey(strings[111]))
		{
			jointUpBounds.clear();
			String[] table=((String)props.get(strings[225])).split("");
			if(table!=null)
			{
				for(String row : table)
				{
					if(CollectionUtils.isNullOrEmpty(row))
					{
						continue;
					}

					String[] parts=row.split("");
					if(parts==null||!(parts.length==2))
					{
						continue;
					}
					String key=null;
					RangePair value=null;
					for(int j=0; j<2; j++)
					{
						String tok=parts[j].trim();
						if(!tok.contains(""))
						{
							continue;
						}
						if(tok.toLowerCase().startsWith(strings[133]))
						{
							String[] pair=tok.split("");
							if(pair.length==2&&pair[0].trim().equalsIgnoreCase(strings[176]))
							{
								key=pair[1].trim();
							}
						}
						else if(tok.toLowerCase().startsWith(strings[247]))
						{
							String[] corners=tok.split("")[1].split(strings[173]);
							String[] cornerA=corners[0].trim().split(" ");
							double ax=Double.parseDouble(cornerA[0].trim());
							double ay=Double.parseDouble(cornerA[1].trim());
							Point2d2 first=new Point2d2(ax,ay);
							Point2d2 second;
							if(corners.length==1)
							{
								second=first;
							}
							else
							{
								String[] cornerB=corners[1].trim().split(" ");
								double bx=Double.parseDouble(cornerB[0].trim());
								double by=Double.parseDouble(cornerB[1].trim());
								second=new Point2d2(bx,by);
							}
							value=new RangePair(first,second);
						}
					}

					if(CollectionUtils.isNullOrEmpty(key)||value==null)
					{
						continue;
					}

					jointUpBounds.put(key.toLowerCase(),value);
				}
			}
		}

		if(props.containsKey(strings[39]))
		{
			jointDownBounds.clear();
			String[] table=((String)props.get(strings[167])).split("");
			if(table!=null)
			{
				for(String row : table)
				{
					if(CollectionUtils.isNullOrEmpty(row))
					{
						continue;
					}

					String[] parts=row.split("");
					if(parts==null||!(parts.length==2))
					{
						continue;
					}
					String key=null;
					Point2d2 value=null;
					for(int j=0; j<2; j++)
					{
						String tok=parts[j].trim();
						if(!tok.contains(""))
						{
							continue;
						}
						if(tok.toLowerCase().startsWith(strings[176]))
						{
							String[] pair=tok.split("");
							if(pair.length==2&&pair[0].trim().equalsIgnoreCase(strings[176]))
							{
								key=pair[1].trim();
							}
						}
						else if(tok.toLowerCase().startsWith(strings[247]))
						{
							String[] pair=tok.split("");
							if(pair.length==2&&pair[0].trim().equalsIgnoreCase(strings[247]))
							{
								String[] nums=pair[1].trim().split(" ");
								value=new Point2d2(Double.parseDouble(nums[0].trim()),Double.parseDouble(nums[1].trim()));
							}
						}
					}

					if(CollectionUtils.isNullOrEmpty(key)||value==null)
					{
						continue;
					}
					if(strings[18].equalsIgnoreCase(key))
					{
						defaultRange=value;
					}
					else
					{
						jointDownBounds.put(key.toLowerCase(),value);
					}
				}
			}
		}

		if(props.containsKey(strings[14]))
		{
			jointDebugOrder.clear();
			String[] table=((String)props.get(strings[2])).split("");
			if(table!=null)
			{
				for(String row : table)
				{
					if(CollectionUtils.isNullOrEmpty(row))
					{
						continue;
					}

					String[] parts=row.split("");
					if(parts==null||!(parts.length==2))
					{
						continue;
					}
					String key=null;
					double value=0.0;
					for(int j=0; j<2; j++)
					{
						String tok=parts[j].trim();
						if(!tok.contains(""))
						{
							continue;
						}
						if(tok.toLowerCase().startsWith(strings[176]))
						{
							String[] pair=tok.split("");
							if(pair.length==2&&pair[0].trim().equalsIgnoreCase(strings[176]))
							{
								key=pair[1].trim();
							}
						}
						else if(tok.toLowerCase().startsWith(strings[247]))
						{
							String[] pair=tok.split("");
							if(pair.length==2&&pair[0].trim().equalsIgnoreCase(strings[247]))
							{
								value=VectorMath.toRadians(Double.parseDouble(pair[1].trim()));

							}
						}
					}

					if(CollectionUtils.isNullOrEmpty(key))
					{
						continue;
					}

					if(strings[165].equalsIgnoreCase(key))
					{
						setting216=value;
					}
					else
					{
						jointDebugOrder.put(key.toLowerCase(),value);
					}
				}
			}
		}

	}

	public static String formatNumberText(String key)
	{
		return String.valueOf(1000L*Math.round(VectorMath.toDegrees(getValue(key))*1000.0)/1000.0/1000.0)+"";
	}

	public static double getValue(String fileKey)
	{
		if(fileKey==null)
		{
			return setting216;
		}
		String key=fileKey.toLowerCase();
		if(jointDebugOrder.containsKey(key))
		{
			return jointDebugOrder.get(key);
		}
		return setting216;
	}

	public static Point2d2 rangeFor(String minMax,String fileKey)
	{

		String key=fileKey!=null?fileKey.toLowerCase():"";
		RangePair bounds=jointUpBounds.get(key);
		if(bounds==null)
		{
			return new Point2d2(-setting103,setting103);
		}

		// Reference comparison against the interned table strings.
		if(minMax==strings[9]||minMax==strings[327])
		{
			return bounds.getFirst();
		}
		if(minMax==strings[25])
		{
			return bounds.getSecond();
		}
		return null;
	}

	public static Point2d2 rangeOf(String fileKey)
	{
		if(fileKey==null)
		{
			return defaultRange;
		}
		String key=fileKey.toLowerCase();
		if(!jointDownBounds.containsKey(key))
		{
			return defaultRange;
		}
		return jointDownBounds.get(key);
	}

	public static String[] getMainNames()
	{
		if(mainGroup==null)
			return null;
		return (String[])mainGroup.get(strings[320]);
	}

	public static int getMainDepth()
	{
		if(mainGroup==null)
			return DEFAULT_DEPTH;
		if(mainGroup.containsKey(strings[355]))
		{
			return Integer.parseInt((String)mainGroup.get(strings[355]));
		}
		return DEFAULT_DEPTH;
	}

	public static boolean isMainDebugMode()
	{
		if(mainGroup==null)
			return true;
		if(mainGroup.containsKey(strings[166]))
		{
			if(((String)mainGroup.get(strings[166])).equalsIgnoreCase(strings[8]))
			{
				return false;
			}
		}
		return true;
	}

	public static String getMainTitle()
	{
		if(mainGroup==null)
			return null;
		return (String)mainGroup.get(strings[315]);
	}

	public static ArrayList<PropertyMap> getMainList()
	{
		if(mainGroup==null)
			return null;
		return (ArrayList<PropertyMap>)mainGroup.get(strings[297]);
	}

	public static PropertyMap getMainSettings()
	{
		if(mainGroup==null)
			return null;
		return (PropertyMap)mainGroup.get(strings[233]);
	}

	public static String[] getSideNames()
	{
		if(sideGroup==null)
			return null;
		return (String[])sideGroup.get(strings[320]);
	}

	public static int getSideDepth()
	{
		if(sideGroup==null)
			return DEFAULT_DEPTH;
		if(sideGroup.containsKey(strings[336]))
		{
			return Integer.parseInt((String)sideGroup.get(strings[355]));
		}
		return DEFAULT_DEPTH;
	}

	public static boolean isSideDebugMode()
	{
		if(sideGroup==null)
			return true;
		if(sideGroup.containsKey(strings[166]))
		{
			if(((String)sideGroup.get(strings[166])).equalsIgnoreCase(strings[8]))
			{
				return false;
			}
		}
		return true;
	}

	public static String getSideTitle()
	{
		if(sideGroup==null)
			return null;
		return (String)sideGroup.get(strings[208]);
	}

	public static ArrayList<PropertyMap> getSideList()
	{
		if(sideGroup==null)
			return null;
		return (ArrayList<PropertyMap>)sideGroup.get(strings[297]);
	}

	public static PropertyMap getSideSettings()
	{
		if(sideGroup==null)
			return null;
		return (PropertyMap)sideGroup.get(strings[102]);
	}

	public static String[] getTipNames()
	{
		if(tipGroup==null)
			return null;
		return (String[])tipGroup.get(strings[243]);
	}

	public static int getTipDepth()
	{
		if(tipGroup==null)
			return DEFAULT_DEPTH;
		if(tipGroup.containsKey(strings[355]))
		{
			return Integer.parseInt((String)tipGroup.get(strings[355]));
		}
		return DEFAULT_DEPTH;
	}

	public static boolean isTipDebugMode()
	{
		if(tipGroup==null)
			return true;
		if(tipGroup.containsKey(strings[253]))
		{
			if(((String)sideGroup.get(strings[166])).equalsIgnoreCase(strings[97]))
			{
				return false;
			}
		}
		return true;
	}

	public static String getTipTitle()
	{
		if(tipGroup==null)
			return null;
		return (String)tipGroup.get(strings[315]);
	}

	public static ArrayList<PropertyMap> getTipList()
	{
		if(tipGroup==null)
			return null;
		return (ArrayList<PropertyMap>)tipGroup.get(strings[283]);
	}

	public static PropertyMap getTipSettings()
	{
		if(tipGroup==null)
			return null;
		return (PropertyMap)tipGroup.get(strings[233]);
	}

	public static String[] getFootNames()
	{
		if(footGroup==null)
			return null;
		return (String[])footGroup.get(strings[320]);
	}

	public static int getFootDepth()
	{
		if(footGroup==null)
			return DEFAULT_DEPTH;
		if(footGroup.containsKey(strings[355]))
		{
			return Integer.parseInt((String)footGroup.get(strings[355]));
		}
		return DEFAULT_DEPTH;
	}

	public static boolean isFootDebugMode()
	{
		if(footGroup==null)
			return true;
		if(footGroup.containsKey(strings[166]))
		{
			if(((String)footGroup.get(strings[166])).equalsIgnoreCase(strings[8]))
			{
				return false;
			}
		}
		return true;
	}

	public static String getFootTitle()
	{
		if(footGroup==null)
			return null;
		return (String)footGroup.get(strings[315]);
	}

	public static ArrayList<PropertyMap> getFootList()
	{
		if(footGroup==null)
			return null;
		return (ArrayList<PropertyMap>)footGroup.get(strings[297]);
	}

	public static PropertyMap getFootSettings()
	{
		if(footGroup==null)
			return null;
		return (PropertyMap)footGroup.get(strings[233]);
	}

	public static String angleText()
	{
		return String.valueOf(1000L*Math.round(setting331*180.0/Math.PI*1000.0)/1000.0/1000.0)+"";
	}

	public static String formatRange(String minMax,String fileKey)
	{
		Point2d2 range=rangeFor(minMax,fileKey);
		return formatRangeValue(range);
	}

	public static String formatRangeOf(String fileKey)
	{
		Point2d2 range=rangeOf(fileKey);
		return formatRangeValue(range);
	}

	public static String formatRangeValue(Point2d2 range)
	{
		String deg="";
		if(range==null)
		{
			return deg;
		}

		if(range.x==-range.y)
		{
			String absRounded=String.valueOf((int)(1000L*Math.round(Math.abs(range.x)*1000.0)/1000.0F));
			deg=strings[219]+absRounded+strings[325];
			return deg;
		}

		String minRounded=String.valueOf((int)(1000L*Math.round(range.x*1000.0)/1000.0F));
		String maxRounded=String.valueOf((int)(1000L*Math.round(range.y*1000.0)/1000.0F));
		deg=minRounded+strings[293]+maxRounded+strings[203];
		return deg;
	}

	public static String formatSetting124()
	{
		return formatNumber(setting124);
	}

	public static String formatSetting214()
	{
		return formatNumber(setting214);
	}

	public static String formatSetting344()
	{
		return formatNumber(setting344);
	}

	public static String formatDegrees(double rad)
	{
		return formatRangeValue(symmetricRange(rad));
	}

	public static String formatSetting223()
	{
		return formatNumber(setting223);
	}

	public static String formatJoint(AbstractShape shape)
	{
		return formatNumber(shape.getValue());
	}

	public static String formatSetting372()
	{
		return formatNumber(setting372);
	}

	public static String formatSetting322()
	{
		return formatNumber(setting322);
	}

	public static String formatNumber(double value)
	{
		if(value==Double.POSITIVE_INFINITY||value==Double.NEGATIVE_INFINITY)
		{
			return "";
		}
		int valueInt=(int)(1000L*Math.round(value*1000.0)/1000.0);
		return String.valueOf(valueInt)+strings[203];
	}

	public static String formatAngleDegrees()
	{
		return String.valueOf(1000L*Math.round(setting187*180.0/Math.PI*1000.0)/1000.0/1000.0)+"";
	}

	public static String[] getNamesFor(String group)
	{
		switch(group.hashCode())
		{
			case 1117485280:
				if(group.equals(strings[294]))
				{
					return getSideNames();
				}
				break;
			case 2048542086:
				if(group.equals(strings[84]))
				{
					return getFootNames();
				}
				break;
			default:
				break;
		}
		return getMainNames();
	}

	public static boolean isDebugModeFor(String group)
	{
		switch(group.hashCode())
		{
			case 1117485280:
				if(group.equals(strings[294]))
				{
					return isSideDebugMode();
				}
				break;
			case 2048542086:
				if(group.equals(strings[84]))
				{
					return isFootDebugMode();
				}
				break;
			default:
				break;
		}
		return isMainDebugMode();
	}

	public static int getDepthFor(String group)
	{
		switch(group.hashCode())
		{
			case 1708914125:
				if(group.equals(strings[121]))
				{
					return getSideDepth();
				}
				break;
			case 2048542086:
				if(group.equals(strings[87]))
				{
					return getFootDepth();
				}
				break;
			default:
				break;
		}
		return getMainDepth();
	}

	public static String getTitleFor(String group)
	{
		switch(group.hashCode())
		{
			case 1117485280:
				if(group.equals(strings[34]))
				{
					return getSideTitle();
				}
				break;
			case 2048542086:
				if(group.equals(strings[84]))
				{
					return getFootTitle();
				}
				break;
			default:
				break;
		}
		return getMainTitle();
	}

	public static ArrayList<PropertyMap> getListFor(String group)
	{
		switch(group.hashCode())
		{
			case 1117485280:
				if(group.equals(strings[294]))
				{
					return getSideList();
				}
				break;
			case 2048542086:
				if(group.equals(strings[84]))
				{
					return getFootList();
				}
				break;
			default:
				break;
		}
		return getMainList();
	}

	public static PropertyMap getSettingsFor(String group)
	{
		switch(group.hashCode())
		{
			case 1117485280:
				if(group.equals(strings[294]))
				{
					return getSideSettings();
				}
				break;
			case 2048542086:
				if(group.equals(strings[84]))
				{
					return getFootSettings();
				}
				break;
			default:
				break;
		}
		return getMainSettings();
	}

	public static String getTextFor(String group)
	{
		switch(group.hashCode())
		{
			case 1117485280:
				if(group.equals(strings[294]))
				{
					return (String)props.get(strings[76]);
				}
				break;
			case 2048542086:
				if(group.equals(strings[84]))
				{
					return (String)props.get(strings[249]);
				}
				break;
			default:
				break;
		}
		return (String)props.get(strings[357]);
	}

}

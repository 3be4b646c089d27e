/*
 * Derives a 15-character activation key from an input string and checks a supplied key against it.
 * Both key routines take the input's characters from last to first and add each into a running
 * sum. That sum sets where a fixed digit table is read, and those reads build up a 15-slot seed.
 * Each slot is then mapped through a second digit table, and the result is split into three
 * hyphen-joined groups of five. No state is kept between calls.
 */
package com.alsaza.veclib;

import java.util.Arrays;

public class HelperReg {

	/**
	 * The three tables are rebuilt from literals on every call, so the changes made to checkKey
	 * never carry over between calls. The (char) cast wraps each slot modulo 65536, so the index
	 * into keyRgd2 is never negative.
	 */
	public static String GetActiveKeyUniversal(String machineNO)
	{
		char keyRgd[] = "85298524385825829991204305943594".toCharArray();
		char keyRgd2[] = "09943853848386818283842939067744".toCharArray();
		char checkKey[] = "29V3MSJQ5258F6C".toCharArray();
		char machineCode[] = machineNO.toCharArray();
		int MachineCodeLen = machineCode.length;
		int sumTemp = 0;
		int loop = 0;
		while(loop < MachineCodeLen)
		{
			sumTemp = sumTemp + machineCode[MachineCodeLen - (loop + 1)] + loop * 3;
			int i = 0;
			while(i < 15)
			{
				checkKey[i] = (char)(checkKey[i] + keyRgd[(sumTemp+i) % keyRgd.length] + i);
				i++;
			}
			loop++;
		}
		for(int j=0; j<15; j++)
		{
			checkKey[j] = keyRgd2[checkKey[j] % keyRgd2.length];
		}
		String result = Arrays.toString(checkKey);
		// Arrays.toString gives "[a, b, ...]", and this strips the brackets, commas and spaces so
		// the 15 looked-up characters remain.
		result = result.replaceAll("[\\[\\]\\s,]", "");
		StringBuilder sb = new StringBuilder(result);
		// Inserting at 10 before 5 keeps index 10 pointing at the original character, so
		// "ABCDEFGHIJKLMNO" becomes "ABCDEFGHIJ-KLMNO" and then "ABCDE-FGHIJ-KLMNO".
		sb.insert(10, '-');
		sb.insert(5, '-');
		return sb.toString();
		
	}
	
	/**
	 * Here str drives the mixing, while up to the first 15 bytes of str2 overwrite the seed KOpt;
	 * an empty str returns "".
	 */
	private static String GetActiveKeyEasy(String str, String str2) {
        int i;
        int LenMachine;
        int NumSum = 0;
        if (str.length() == 0) {
            return "";
        }
        byte[] src = str.getBytes();
        byte[] KRgd = "12347097249875312045986721559393".getBytes();
        byte[] KRgd1 = "98123484736120495867382713509864".getBytes();
        byte[] KOpt = "984763209812746".getBytes();
        byte[] MachineCode = str2.getBytes();
        // The copy is capped at KOpt's 15 slots.
        if (MachineCode.length > 15) {
            LenMachine = 15;
        } else {
            LenMachine = MachineCode.length;
        }
        for (i = 0; i < LenMachine; i++) {
            KOpt[i] = MachineCode[i];
        }
        String LastResult ="";
        LenMachine = src.length;
        for (i = 0; i < LenMachine; i++) {
            NumSum = (NumSum + src[(LenMachine - i) - 1]) + (i * 3);
            for (int j = 0; j < 15; j++) {
                KOpt[j] = (byte) ((((KOpt[j] + KRgd[(NumSum + j) % KRgd.length]) + j) & 255));
            }
        }

        for (i = 0; i < 15; i++) {
            // The mask turns a negative byte into a non-negative index, so -1 becomes 65535 and
            // then 65535 % 32 = 31.
            KOpt[i] = KRgd1[(KOpt[i] & 65535) % KRgd1.length];
        }
        try {
        	LastResult = new String(KOpt,"ASCII");
            LastResult = LastResult.substring(0,5) + "-" + LastResult.substring(5,10) + "-"+LastResult.substring(10,15);
            return LastResult;
        } catch (Exception e) {
            return "";
        }
    }
	
	/**
	 * The key must match exactly, case included.
	 */
	public static boolean CheckActiveKeyEasy(String str,String machine, String activeKey)
	{
		String ActiveKeyEasy=GetActiveKeyEasy(str,machine);
		if(ActiveKeyEasy.compareTo(activeKey)==0)
		{
			return true;
		}
		return false;
	}
    

}

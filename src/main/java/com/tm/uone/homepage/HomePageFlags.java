/*
 * Keeps four on/off flags in bits 2 to 5 of one integer stored through AppPreferences. Each toggle
 * reads the stored value, flips its bit with XOR and writes the result back; each check shifts the
 * value right and tests the lowest bit.
 */
package com.tm.uone.homepage;

import com.tm.uone.config.AppPreferences;

public class HomePageFlags{
  

public static void toggleBit5()
{
  AppPreferences.setRedPointState(0x20 ^ AppPreferences.getRedPointState());
}



public static void toggleBit4()
{
  AppPreferences.setRedPointState(0x10 ^ AppPreferences.getRedPointState());
}

public static void toggleBit3()
{
  AppPreferences.setRedPointState(8 ^ AppPreferences.getRedPointState());
}

public static void toggleBit2()
{
  AppPreferences.setRedPointState(4 ^ AppPreferences.getRedPointState());
}


public static boolean isBit5Set()
{
  return (AppPreferences.getRedPointState()>>5 & 1) == 1;
}

public static boolean isBit4Set()
{
  return (AppPreferences.getRedPointState()>>4 & 1) == 1;
}

public static boolean isBit3Clear()
{
  return !((AppPreferences.getRedPointState()>>3 & 1) == 1);
}


public static boolean isBit2Set()
{
  return (AppPreferences.getRedPointState()>>2 & 1) == 1;
}











// 判断是否有任何位2到5被设置
public static boolean hasAnyBit3To5Set() {
    int data = AppPreferences.getRedPointState();
    // Tests bit i - 1 for i from 6 down to 3, that is bits 5, 4, 3 and 2, and returns on the first
    // set one; a stored 0x04 returns true, 0x41 returns false.
    for (int i = 6; i >= 3; i--) {
        if ((data >> (i - 1) & 1) == 1) {
            return true;
        }
    }
    return false;
}


}

/*
 * Builds servo command frames that all begin with 0x55 0x55. Next comes a length byte equal to the
 * frame length minus two, then a command byte: 0x03 for the per-servo action frame, 0x06 and 0x0B
 * for preset groups and 0x07 for stop. ByteUtil splits each multi-byte value into its low part
 * first and then its high part.
 */
package cn.garlania.android.msg;

import cn.garlania.android.utils.ByteUtil;
import cn.garlania.android.utils.LogUtils;

public class MechanicalCotrolMsg {
    /**
     * 获取动作控制命令
     *
     * @param steeringNum 舵机个数
     * @param timeMs      动作时间
     * @param param       [舵机编号 舵机位置]重复[舵机个数]次
     */
    public static byte[] getActionControlMsg(int steeringNum, int timeMs, int... param) {
        byte[] code = null;
        // Param must hold one id and one position per servo; on a mismatch the error is logged and
        // null is returned, so callers must check for null.
        if (param.length != steeringNum * 2) {
            LogUtils.e("getActionControlMsg 参数错误 - param.length = " + param.length + "  steeringNum = " + steeringNum);
        } else {
            // Size is 7 header bytes plus 3 per servo, written as 4 + (n + 1) * 3; for 2 servos
            // that is 13 bytes, and code[2] becomes 11, the length minus two.
            code = new byte[4 + (steeringNum + 1) * 3];
            code[0] = 0x55;
            code[1] = 0x55;
            code[2] = ByteUtil.makeByte1(steeringNum * 3 + 5);
            code[3] = 0x03;
            code[4] = ByteUtil.makeByte1(steeringNum);
            code[5] = ByteUtil.getLow8(timeMs);
            code[6] = ByteUtil.getHeight8(timeMs);
            for (int i = 0; i < steeringNum; i++) {
                int index = i * 2;
                // The first value of each pair is written as the id byte at 7 + 3i, and the second
                // as a position split across 8 + 3i and 9 + 3i; with 2 servos the slots are 7 to 9
                // and 10 to 12.
                for (int j = index; j < index + 2; j++) {
                    if (j == index) {
                        code[i * 3 + 7] = ByteUtil.makeByte1(param[j]);
                    } else {
                        code[i * 3 + 1 + 7] = ByteUtil.getLow8(param[j]);
                        code[i * 3 + 2 + 7] = ByteUtil.getHeight8(param[j]);
                    }
                }
            }

            LogUtils.e("getActionControlMsg result = " + ByteUtil.toHex(code));
        }
        return code;
    }

    /**
     * 获取动作组控制命令
     *
     * @param actionNum 动作预设下标
     * @param times     动作组运行次数
     */
    public static byte[] getActionGroupControlMsg(int actionNum, int times) {
        // Seven bytes with length byte 5, followed by the preset index and then the run count
        // split low then high.
        return new byte[]{0x55, 0x55, 0x05, 0x06, ByteUtil.makeByte1(actionNum), ByteUtil.getLow8(times), ByteUtil
                .getHeight8(times)};
    }

    /**
     * 获取动作组运行速度控制命令
     *
     * @param actionNum 动作组预设下标
     * @param times     运行速度
     */
    public static byte[] getActionGroupSpeedControlMsg(int actionNum, int times) {
        return new byte[]{0x55, 0x55, 0x05, 0x0B, ByteUtil.makeByte1(actionNum), ByteUtil.getLow8(times), ByteUtil
                .getHeight8(times)};
    }

    /**
     * 获取停止动作指令
     */
    public static byte[] getActionStopControlMsg() {
        return new byte[]{0x55, 0x55, 0x02, 0x07};
    }
}

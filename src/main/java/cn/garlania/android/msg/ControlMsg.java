/*
 * Builds fixed five-byte control commands and picks one from an attention score and a toy type.
 * Every command starts with 0x01 except the all-zero close-all message. In the others, the second
 * byte selects a group, the third selects a variant within it, the fourth carries a clamped speed
 * and the last is always 0x00. Each Close method returns the same group byte followed by zeros, so
 * several directions share one close command. getMsgWithAttention ties these together by mapping
 * score bands to Open builders called at VELOCITY.
 */
package cn.garlania.android.msg;

import cn.garlania.android.utils.ByteUtil;

public class ControlMsg {
    /**
     * Fixed speed that getMsgWithAttention passes to every Open builder; 70 lies inside the 1 to
     * 100 range, so the clamps leave it unchanged.
     */
    public static final int VELOCITY = 70;

    /**
     * All five bytes are zero, so unlike every other command it has no leading 0x01 and no group
     * byte; getMsgWithAttention returns it when no score band matches.
     */
    public static byte[] getCloseAllMsg() {
        return new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};
    }

    /**
     * Speed is clamped before encoding: above 100 becomes 100 and zero or negative becomes 1, so
     * 150 sends 100, 0 sends 1 and 70 is kept; every speed-taking builder below repeats this
     * clamp.
     */
    public static byte[] getAdvanceOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x01, 0x01, ByteUtil.makeByte1(speed), 0x00};
    }

    /**
     * Closes group 0x01 by zeroing the variant and speed bytes; the back, left and right close
     * methods return this same array because they share that group.
     */
    public static byte[] getAdvanceClose() {
        return new byte[]{0x01, 0x01, 0x00, 0x00, 0x00};
    }

    public static byte[] getBackOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x01, 0x02, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getBackClose() {
        return getAdvanceClose();
    }

    public static byte[] getLeftOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x01, 0x03, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getLeftClose() {
        return getAdvanceClose();
    }

    public static byte[] getRightOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x01, 0x04, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getRightClose() {
        return getAdvanceClose();
    }

    /**
     * Left advance and left back use group 0x03, while right advance and right back use group
     * 0x02; each pair shares one close command.
     */
    public static byte[] getLeftAdvanceOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x03, 0x01, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getLeftAdvanceClose() {
        return new byte[]{0x01, 0x03, 0x00, 0x00, 0x00};
    }

    public static byte[] getLeftBackOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x03, 0x02, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getLeftBackClose() {
        return getLeftAdvanceClose();
    }

    public static byte[] getRightAdvanceOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x02, 0x02, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getRightAdvanceClose() {
        return new byte[]{0x01, 0x02, 0x00, 0x00, 0x00};
    }

    public static byte[] getRightBackOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x02, 0x01, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getRightBackClose() {
        return getRightAdvanceClose();
    }

    /**
     * Skill commands use group 0x04 for skills 1 and 2 (variants 0x01 and 0x02) and group 0x05 for
     * skills 3 and 4, so each pair has one close.
     */
    public static byte[] getSkill1Open(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x04, 0x01, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getSkill1Close() {
        return new byte[]{0x01, 0x04, 0x00, 0x00, 0x00};
    }

    public static byte[] getSkill2Open(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x04, 0x02, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getSkill2Close() {
        return getSkill1Close();
    }

    public static byte[] getSkill3Open(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x05, 0x01, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getSkill3Close() {
        return new byte[]{0x01, 0x05, 0x00, 0x00, 0x00};
    }

    public static byte[] getSkill4Open(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x05, 0x02, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getSkill4Close() {
        return new byte[]{0x01, 0x05, 0x00, 0x00, 0x00};
    }

    /**
     * Produces the same bytes as getSkill4Open, and getReverseTransformationOpen matches
     * getSkill3Open, so both transformation close methods equal getSkill3Close.
     */
    public static byte[] getForwardTransformationOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x05, 0x02, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getForwardTransformationClose() {
        return new byte[]{0x01, 0x05, 0x00, 0x00, 0x00};
    }

    public static byte[] getReverseTransformationOpen(int speed) {
        if (speed > 100)
            speed = 100;
        if (speed <= 0)
            speed = 1;
        return new byte[]{0x01, 0x05, 0x01, ByteUtil.makeByte1(speed), 0x00};
    }

    public static byte[] getReverseTransformationClose() {
        return new byte[]{0x01, 0x05, 0x00, 0x00, 0x00};
    }

    /**
     * Send and light commands take no speed: the fourth byte stays 0x00 and only the third byte
     * switches between 0x01 and 0x00.
     */
    public static byte[] getSendOpen() {
        return new byte[]{0x01, 0x06, 0x01, 0x00, 0x00};
    }

    public static byte[] getSendClose() {
        return new byte[]{0x01, 0x06, 0x00, 0x00, 0x00};
    }

    public static byte[] getLightOpen() {
        return new byte[]{0x01, 0x07, 0x01, 0x00, 0x00};
    }

    public static byte[] getLightClose() {
        return new byte[]{0x01, 0x07, 0x00, 0x00, 0x00};
    }

    /**
     * 根据专注度和玩具类型获取控制命令
     *
     * @param toyType 玩具类型
     * @param atten   专注度
     * @return 控制命令
     */
    public static byte[] getMsgWithAttention(String toyType, int atten) {
        // Type "0" uses the same bands as the final fallback: 1 to 20 and 51 to 60 advance, 21 to
        // 30 and 61 to 70 go left, 31 to 40 and 71 to 80 go back, and 81 to 100 go right; a score
        // of zero, below zero or above 100 returns close-all.
        if ("0".equals(toyType)) {
            if (atten > 0 && atten <= 20)
                return getAdvanceOpen(VELOCITY);
            else if (atten >= 21 && atten <= 30)
                return getLeftOpen(VELOCITY);
            else if (atten >= 31 && atten <= 40)
                return getBackOpen(VELOCITY);
            else if (atten >= 41 && atten <= 50)
                return getRightOpen(VELOCITY);
            else if (atten >= 51 && atten <= 60)
                return getAdvanceOpen(VELOCITY);
            else if (atten >= 61 && atten <= 70)
                return getLeftOpen(VELOCITY);
            else if (atten >= 71 && atten <= 80)
                return getBackOpen(VELOCITY);
            else if (atten >= 81 && atten <= 100)
                return getRightOpen(VELOCITY);
            else
                return getCloseAllMsg();
        } else if ("1".equals(toyType))
        {
            // Type "1" maps ten-point bands to skills with no upper limit, so 150 gives skill 4; a
            // score of zero or below matches nothing here and drops to the fallback block, which
            // returns close-all.
            if (atten > 0 && atten <= 10)
                return getSkill3Open(VELOCITY);
            else if (atten >= 11 && atten <= 20)
                return getSkill2Open(VELOCITY);
            else if (atten >= 21 & atten <= 30)
                return getSkill1Open(VELOCITY);
            else if (atten >= 31 && atten <= 40)
                return getSkill4Open(VELOCITY);
            else if (atten >= 41 && atten <= 50)
                return getSkill1Open(VELOCITY);
            else if (atten >= 51 && atten <= 60)
                return getSkill2Open(VELOCITY);
            else if (atten >= 61 && atten <= 70)
                return getSkill3Open(VELOCITY);
            else if (atten >= 71)
                return getSkill4Open(VELOCITY);

        } else if (!"机械臂".equals(toyType)) {
            // Any other type except "机械臂", null included, maps bands to movement, with 71 and
            // above advancing; zero or below again drops to the fallback and returns close-all.
            if (atten > 0 && atten <= 10)
                return getBackOpen(VELOCITY);
            else if (atten >= 11 && atten <= 20)
                return getLeftBackOpen(VELOCITY);
            else if (atten >= 21 && atten <= 30)
                return getRightBackOpen(VELOCITY);
            else if (atten >= 31 && atten <= 40)
                return getLeftOpen(VELOCITY);
            else if (atten >= 41 && atten <= 50)
                return getRightOpen(VELOCITY);
            else if (atten >= 51 && atten <= 60)
                return getLeftAdvanceOpen(VELOCITY);
            else if (atten >= 61 && atten <= 70)
                return getRightAdvanceOpen(VELOCITY);
            else if (atten >= 71)
                return getAdvanceOpen(VELOCITY);
        }
        // Fallback reached directly by "机械臂" and by types "1" or others whose score matched no
        // band; for example, "机械臂" with 45 returns getRightOpen(70), and with 0 it returns
        // close-all.
        if (atten > 0 && atten <= 20)
            return getAdvanceOpen(VELOCITY);
        else if (atten >= 21 && atten <= 30)
            return getLeftOpen(VELOCITY);
        else if (atten >= 31 && atten <= 40)
            return getBackOpen(VELOCITY);
        else if (atten >= 41 && atten <= 50)
            return getRightOpen(VELOCITY);
        else if (atten >= 51 && atten <= 60)
            return getAdvanceOpen(VELOCITY);
        else if (atten >= 61 && atten <= 70)
            return getLeftOpen(VELOCITY);
        else if (atten >= 71 && atten <= 80)
            return getBackOpen(VELOCITY);
        else if (atten >= 81 && atten <= 100)
            return getRightOpen(VELOCITY);
        else
            return getCloseAllMsg();
    }
}

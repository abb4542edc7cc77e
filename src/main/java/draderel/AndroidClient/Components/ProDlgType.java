/*
 * Three constants whose ordinals 0, 1 and 2 follow the order shown.
 */
package draderel.AndroidClient.Components;

/**
 * 进度对话框之定义进度类型
 */
public enum ProDlgType {
	Message, Percent, Counts
}

package cn.jallarix.data;

/**
 * UI component which implements one of this interfaces should
 * be registered to receive UI callbacks.
 */
public interface BaseUIListener {
}

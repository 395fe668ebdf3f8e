package cn.jallarix.data;

/**
 * Manager which implements one of this interfaces should be registered in
 * MyApplication, and have private constructor and public static getInstance method.
 * This manager will be accessible by all listener handlers.
 */
public interface BaseManagerInterface {
}

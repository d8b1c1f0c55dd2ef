package app.archive.function;

/**
 * The archive SDK's interface, served by the game and by the tool, linked both ways.
 */
interface NormalArchiveFunction {

    String[] collect(String pkg, boolean external, in String[] includeDir, in String[] exceptDir);

    boolean zipFile(String pkg, boolean external, String sourcePath, in String[] targetPaths);

    boolean isGameActive(String pkg);

    void exitGame(String pkg);

    void setLinkFunction(String pkg, NormalArchiveFunction function);
}

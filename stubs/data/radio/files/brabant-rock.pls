[playlist]
NumberOfEntries=2
File1={base}/radio/streams/brabant-rock-128.mp3
Title1=Brabant Rock FM
Length1=-1
File2={base}/radio/streams/brabant-rock-64.aac
Title2=Brabant Rock FM (low)
Length2=-1
Version=2
